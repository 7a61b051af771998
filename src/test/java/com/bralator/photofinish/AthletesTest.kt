/*
 * Drives the athletes tab of MainActivity through its UI under Robolectric. openTab opens the tab.
 * The add button opens a dialog that fill completes and submits. row reaches one list row's edit
 * and delete buttons. The first test checks that a taken number is left out of the picker, then
 * edits one athlete and deletes the other. It then clears AthleteRepository.athletes and reopens
 * the tab, expecting only the edited athlete to come back. The second test checks that an empty
 * name shows the validator toast and adds nothing.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import app.core3.AthleteRepository
import com.bralator.photofinish.model.Athlete
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The athletes tab: add, edit and delete athletes, kept over a restart. */
@RunWith(RobolectricTestRunner::class)
class AthletesTest {
    /**
     * Calls Screens.onboarded before building MainActivity, then navigates that activity's own
     * navController to the athletes destination. Each call builds a fresh activity, which the
     * persistence check at the end of the first test relies on.
     */
    private fun openTab(): MainActivity {
        Screens.onboarded()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navController.navigate(R.id.athletesFragment)
        Screens.texts(activity)
        return activity
    }

    /** Fills the open athlete dialog: a name and the number at picker index [index]; returns the numbers offered. */
    private fun fill(name: String, index: Int, button: Int): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.textInputName).setText(name)
        val picker = dialog.findViewById<NumberPicker>(R.id.numberPicker)
        // The picker's value is an index into displayedValues, not the number itself. For Ann,
        // with no number taken yet, index 3 gives number 3.
        picker.value = index
        dialog.findViewById<View>(button).performClick()
        // Read from the same picker object after the click, so the list returned is what the
        // dialog offered while it was open.
        return picker.displayedValues.toList()
    }

    private fun row(activity: MainActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.athletesRecyclerView)
        Screens.texts(activity)
        // The !! fails the test if no holder is bound at that adapter position.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun athletesAreAddedEditedDeletedAndKept() {
        val activity = openTab()
        activity.findViewById<View>(R.id.buttonAddAthlete).performClick()
        fill("Ann", 3, R.id.buttonCreateAthlete)
        activity.findViewById<View>(R.id.buttonAddAthlete).performClick()
        // Number 3 is Ann's, so it is not offered again.
        assertEquals(listOf("0", "1", "2", "4"), fill("Ben", 0, R.id.buttonCreateAthlete).take(4))

        // One athlete is renamed to Anna through row 1's edit button, and the other is deleted
        // through row 0 once the dialog is confirmed. A single athlete, Anna with number 1, must
        // remain.
        row(activity, 1).findViewById<View>(R.id.editButton).performClick()
        fill("Anna", 1, R.id.buttonUpdateAthlete)
        row(activity, 0).findViewById<View>(R.id.deleteButton).performClick()
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.texts(activity)

        // With the in-memory list emptied, the single athlete found afterwards has to come back
        // through openTab.
        AthleteRepository.athletes.clear()
        openTab()
        val kept = AthleteRepository.athletes.single() as Athlete
        assertEquals("Anna" to 1, kept.name to kept.number)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val activity = openTab()
        activity.findViewById<View>(R.id.buttonAddAthlete).performClick()
        fill("", 0, R.id.buttonCreateAthlete)
        // The toast must carry the validator_name string, and the repository must stay empty.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validator_name), ShadowToast.getTextOfLatestToast())
        assertEquals(0, AthleteRepository.athletes.size)
    }
}
