/*
 * Reads every session together with its runs in one DAO call and builds one row per session in the
 * table. Each row is passed to click and long-click listener objects along with the activity. The
 * name column is capped at a fifth of the screen width and the date column is fixed at a sixth.
 * The returning flag is cleared each time the activity resumes.
 */
package com.bralator.photofinish.activity

import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.LinearLayout
import android.widget.TextView
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import common.DelayedRowRunnable
import common.RowPostRunnable
import java.text.DateFormat
import java.util.Date
import java.util.LinkedList
import androidx.appcompat.app.AppCompatActivity as AppBaseActivity
import ui.SessionClickListener
import ui.SessionLongClickListener

/**
 * Shows every session as a table row with its name and date.
 */
class ViewSessionsActivity : AppBaseActivity() {

    var sessionsTable: TableLayout? = null

    var titleRow: TableRow? = null

    var sessionListView: ListView? = null

    val rows = LinkedList<TableRow>()

    val sessionRows = LinkedList<TableRow>()

    /**
     * Reset to false in every onResume; this class never sets it to true.
     */
    var returning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_sessions)

        val title = findViewById<LinearLayout>(R.id.layoutruns)
        sessionsTable = findViewById(R.id.tableruns)
        titleRow = findViewById(R.id.titlerow)
        val scrollView = findViewById<ScrollView>(R.id.tablescrollview)

        sessionListView = findViewById(R.id.sessionListView)

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x

        val sessionSummaries = MainActivity.appDatabase.sessionDao().getSessionsWithRuns()

        for (sessionSummary in sessionSummaries) {
            // Date only, in short form, unlike the date-and-time title on the runs screen.
            val sessionDateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
            // This requires a non-null datetime on every session, otherwise it throws.
            val sessionDate = sessionDateFormat.format(Date(sessionSummary.session.datetime!!))

            val row = LayoutInflater.from(this).inflate(R.layout.tablerow, null) as TableRow
            row.setOnClickListener(SessionClickListener(this, row, sessionSummary))
            row.setOnLongClickListener(SessionLongClickListener(row, this))
            // Like the runs screen, this list holds the rows newest-first relative to table order.
            rows.addFirst(row)

            val nameTextView =
                LayoutInflater.from(this).inflate(R.layout.tablecolumn, null) as TextView
            // The leading and trailing newlines pad the name vertically, which makes each row
            // taller.
            nameTextView.setText("\n" + sessionSummary.session.name + "\n")
            nameTextView.maxWidth = screenWidth / 5
            val weight = 0F
            Log.d("debugtmp", "nameTextView.maxWidth " + nameTextView.maxWidth)
            var params = TableRow.LayoutParams(weight.toInt())
            params.setMargins(1, 1, 1, 1)
            params.height = -1
            nameTextView.layoutParams = params

            val dateTextView =
                LayoutInflater.from(this).inflate(R.layout.tablecolumn, null) as TextView
            dateTextView.setText(sessionDate)
            // Setting min and max to the same value fixes the date column at 1/6 of the screen
            // width, for example 180 px on a 1080 px display.
            dateTextView.maxWidth = screenWidth / 6
            dateTextView.minWidth = screenWidth / 6
            params = TableRow.LayoutParams(1)
            params.setMargins(1, 1, 1, 1)
            params.height = -1
            dateTextView.layoutParams = params

            row.addView(nameTextView)
            row.addView(dateTextView)

            sessionsTable!!.addView(row)
        }

        // Posted only when the table has rows, and it runs on the UI thread after they are added.
        if (sessionsTable!!.childCount > 0) {
            sessionsTable!!.post(RowPostRunnable(this, 17))
        }
    }

    override fun onResume() {
        super.onResume()
        returning = false
    }

    /**
     * Not started by any code in this class. When it runs, it waits about 100 ms and then posts
     * DelayedRowRunnable to the UI thread, even if the sleep was interrupted.
     */
    inner class DelayedRowThread(val row: TableRow) : Thread() {

        override fun run() {
            try {
                sleep(100)
            } catch (e: InterruptedException) {
            }
            this@ViewSessionsActivity.runOnUiThread(
                DelayedRowRunnable(
                    this,
                    9
                )
            )
        }
    }

}
