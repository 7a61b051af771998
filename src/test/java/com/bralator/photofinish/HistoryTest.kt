/*
 * Checks the session history under Robolectric against session files in the app's files directory.
 * openHistory writes two sessions, a and b, as JSON to s-<id>.json. It then builds MainActivity,
 * waits until SessionRepository has loaded both, and navigates to the sessions list. stored reads
 * a file back with Gson, or gives null once it is gone. The first test opens session a in
 * HistoryActivity and checks each rename and delete against the file. The second long-presses both
 * rows and checks the CSV text of the share intent.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.core3.SessionRepository
import com.bralator.photofinish.service.SessionData
import com.bralator.photofinish.view.history.HistoryActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The history: a stored session renamed, a split, a run and the session deleted; sessions shared as CSV. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val files = RuntimeEnvironment.getApplication().filesDir

    /**
     * Gives null when the file no longer exists, which is how the session delete is checked.
     */
    private fun stored(id: String): SessionData? =
        File(files, "s-$id.json").takeIf { it.exists() }?.let { Gson().fromJson(it.readText(), SessionData::class.java) }

    private fun openHistory(): MainActivity {
        Screens.onboarded()
        // Session a has one run with splits 3500 and 7250, and b one run with 4120. The CSV later
        // shows these as 3.50, 7.25 and 4.12.
        File(files, "s-a.json").writeText("""{"id":"a","epochTime":0,"info":"Morning","version":1,"runs":[
            {"epochTime":0,"name":"60 m","splits":[{"time":3500},{"time":7250}]}]}""")
        File(files, "s-b.json").writeText("""{"id":"b","epochTime":0,"info":"Evening","version":1,"runs":[
            {"epochTime":0,"name":"30 m","splits":[{"time":4120}]}]}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sessions load later than setup, so navigation waits until both are in the
        // repository.
        Screens.waitFor { SessionRepository.sessions.size == 2 }
        main.navController.navigate(R.id.sessionsFragment)
        Screens.texts(main)
        return main
    }

    private fun ListView.click(position: Int, long: Boolean = false) {
        // getChildAt takes a view index, so position serves as both child index and adapter
        // position; this holds while the list is not scrolled.
        val row = getChildAt(position)
        // A long press calls the list's long-click listener directly instead of simulating a
        // touch.
        if (long) onItemLongClickListener.onItemLongClick(this, row, position, 0) else performItemClick(row, position, 0)
    }

    private fun confirm(activity: android.app.Activity) {
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.texts(activity)
    }

    @Test
    fun aSessionIsRenamedAndItsSplitRunAndItselfDeleted() {
        val main = openHistory()
        val list = main.findViewById<ListView>(R.id.sessionListView)
        // The row is found by session id through main.sessions rather than by a fixed position.
        list.click(main.sessions.indexOfFirst { it.id == "a" })
        // HistoryActivity is built from the intent MainActivity started, taken from its shadow.
        val history = Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        history.findViewById<View>(R.id.buttonRename).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editTextSessionName).setText("Track day")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonSaveName).performClick()
        // The new name must already be in the file right after saving.
        assertEquals("Track day", stored("a")!!.info)

        Screens.texts(history)
        history.findViewById<ListView>(R.id.runListView).click(0)
        Screens.texts(history)
        val splits = history.findViewById<RecyclerView>(R.id.splitRecyclerView)
        // Deleting the first split, 3500, must leave only 7250 in the stored run.
        splits.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteButton).performClick()
        confirm(history)
        assertEquals(listOf(7250L), stored("a")!!.runs[0].splits.map { it.time })

        history.findViewById<View>(R.id.buttonDeleteRun).performClick()
        confirm(history)
        assertEquals(0, stored("a")!!.runs.size)

        history.findViewById<View>(R.id.buttonDeleteSession).performClick()
        confirm(history)
        // Once the session is deleted, its file is gone and the repository no longer lists it.
        assertEquals(null, stored("a"))
        assertFalse(SessionRepository.sessions.any { it.id == "a" })
    }

    @Test
    fun twoSelectedSessionsAreSharedAsCsv() {
        val main = openHistory()
        val list = main.findViewById<ListView>(R.id.sessionListView)
        // Long-pressing rows 0 and 1 selects both sessions for sharing.
        list.click(0, long = true)
        list.click(1, long = true)
        main.findViewById<View>(R.id.shareButton).performClick()
        // The started intent is a chooser; its EXTRA_INTENT holds the send intent with the CSV
        // text.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val lines = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        assertEquals("session;date;run;athlete;" + main.getString(R.string.csv_time), lines[0])
        // Compared as sets, since the order of the two sessions' rows is not fixed.
        assertEquals(setOf("Morning", "Evening"), lines.drop(1).map { it.substringBefore(';') }.toSet())
        // The fields after the fourth are the split times; a's two splits give 3.50;7.25.
        assertEquals(setOf("3.50;7.25", "4.12"), lines.drop(1).map { it.split(';').drop(4).joinToString(";") }.toSet())
    }
}
