/*
 * Lists the runs of the session whose id arrives as the "sessionid" extra. Each run becomes a
 * table row with its name, additional info, and every recorded time on its own line. Each row gets
 * a click listener, a touch listener that receives the row index and a RowHighlightThread holder,
 * and a context menu. Delete uses clickedIndex to pick both the run in runs and the matching child
 * of runsTable, so those two orders must stay aligned. Returning to this screen calls recreate(),
 * which rebuilds everything from the database.
 */
package com.bralator.photofinish.activity

import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import common.DelayedRowRunnable
import common.RowPostRunnable
import util.Logger
import app.firebase.FirebaseHolder
import java.text.DateFormat
import java.util.Date
import java.util.LinkedList
import app.data.RunWithTimes
import app.data.Session
import rows.RunRowClickListener
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AppCompatActivity as AppBaseActivity
import ui.RowTouchListener

class ViewRunsActivity : AppBaseActivity() {

    var runsTable: TableLayout? = null

    var titleRow: TableRow? = null

    /**
     * Set only when the "sessionid" extra is present, yet onContextItemSelected reads it.
     */
    lateinit var runs: List<RunWithTimes>

    /**
     * This class only reads this index. Delete uses it for runs and for the table children alike.
     */
    var clickedIndex = 0

    /**
     * Because rows are added with addFirst, this list holds the rows in the reverse order of runs.
     */
    val rows = LinkedList<TableRow>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_runs)

        val title = findViewById<LinearLayout>(R.id.layoutruns)
        runsTable = findViewById(R.id.tableruns)
        titleRow = findViewById(R.id.titlerow)
        val scrollView = findViewById<ScrollView>(R.id.tablescrollview)

        if (intent.hasExtra("sessionid")) {
            val sessionId: Long = intent.extras?.getLong("sessionid")!!

            runs = MainActivity.appDatabase.runDao().getRunsWithTimes(sessionId)
            val sessions: List<Session> = MainActivity.appDatabase.sessionDao().getSession(sessionId)

            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            // This needs getSession to return at least one session with a non-null datetime,
            // otherwise it throws. The short date and time becomes the toolbar title.
            val date = dateFormat.format(Date(sessions[0].datetime!!))

            val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
            toolbar.title = date

            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val screenWidth = size.x

            Logger.debug("debugtmp", "" + screenWidth)

            for ((index, run) in runs.withIndex()) {
                val row = LayoutInflater.from(this).inflate(R.layout.tablerow, null) as TableRow
                rows.addFirst(row)
                registerForContextMenu(row)
                row.setOnClickListener(RunRowClickListener(this, run, 1))

                // A holder whose element can be reassigned by whoever keeps it. The touch listener
                // receives the holder, not the thread itself.
                val highlightThread = Ref.ObjectRef<RowHighlightThread>()

                highlightThread.element = RowHighlightThread(row)

                row.setOnTouchListener(RowTouchListener(highlightThread, this, row, index))

                val nameTextView =
                    LayoutInflater.from(this).inflate(R.layout.tablecolumn, null) as TextView
                val sessionName = run.run.name
                nameTextView.setText(sessionName)
                // Column widths follow the screen width: the name gets at most 1/5, the info
                // exactly 1/6, and the times at most 1/5. For example, at 1080 px those are 216,
                // 180 and 216.
                nameTextView.maxWidth = screenWidth / 5
                val weight = 0F
                Log.d("debugtmp", "nameTextView.maxWidth " + nameTextView.maxWidth)
                // weight.toInt() is 0, so this is the column-index constructor for column 0. The
                // other cells use columns 1 and 2. A height of -1 means MATCH_PARENT.
                var params = TableRow.LayoutParams(weight.toInt())
                params.setMargins(1, 1, 1, 1)
                params.height = -1
                nameTextView.layoutParams = params

                val endTextView =
                    LayoutInflater.from(this).inflate(R.layout.tablecolumn, null) as TextView
                endTextView.setText(run.run.additionalInfo)
                endTextView.maxWidth = screenWidth / 6
                endTextView.minWidth = screenWidth / 6
                params = TableRow.LayoutParams(1)
                params.setMargins(1, 1, 1, 1)
                params.height = -1
                endTextView.layoutParams = params

                val timesTextView =
                    LayoutInflater.from(this).inflate(R.layout.tablecolumn, null) as TextView
                timesTextView.maxWidth = screenWidth / 5
                // Times are appended to the cell's current text, with a newline before every time
                // except the first. For example, two times give "t1\nt2", and a null value is
                // formatted as 0.
                for (i in 0 until run.times.size) {
                    val record = run.times[i]

                    var s: String = if (i == 0) {
                        timesTextView.text.toString() + FirebaseHolder.formatTime(record.value ?: 0L)
                    } else {
                        timesTextView.text.toString() + "\n" + FirebaseHolder.formatTime(record.value ?: 0L)
                    }
                    timesTextView.text = s
                }
                params = TableRow.LayoutParams(2)
                params.setMargins(1, 1, 1, 1)
                params.height = -1
                timesTextView.layoutParams = params

                row.addView(nameTextView)
                row.addView(endTextView)
                row.addView(timesTextView)

                // Rows reach the table in run order, so table child i matches runs[i].
                runsTable!!.addView(row)
            }
            if (runsTable!!.childCount > 0) {
                // Posted only when at least one row exists, so it runs on the UI thread after the
                // rows are added.
                runsTable!!.post(RowPostRunnable(this, 16))
            }
        }
    }

    /**
     * After about 65 ms it posts DelayedRowRunnable to the UI thread. If the sleep is interrupted,
     * the wait just ends early and the runnable is still posted.
     */
    inner class RowHighlightThread(val row: TableRow) : Thread() {

        @Volatile
        var highlighted = false
        override fun run() {
            try {
                sleep(65)
            } catch (e: InterruptedException) {
            }
            this@ViewRunsActivity.runOnUiThread(
                DelayedRowRunnable(
                    this,
                    8
                )
            )
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu, v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // The item id is the view's id. Selection is recognised by the title text, not by the id.
        menu.add(0, v.id, 0, "Delete")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // This must match the literal title added in onCreateContextMenu.
        if (item.title == "Delete") {
            Logger.debug("debugtmp", "clickedTableRow " + clickedIndex)
            // The database delete comes first. The row is then hidden rather than removed, so
            // child indices keep matching runs for any later delete.
            MainActivity.appDatabase.runDao().delete(runs[clickedIndex].run)

            val table: ViewGroup = runsTable!!
            // getChildAt returns null for an index out of range, and that case is turned into an
            // exception here.
            val clickedRow = table.getChildAt(clickedIndex)
                ?: throw IndexOutOfBoundsException("Index: $clickedIndex, Size: ${table.childCount}")
            clickedRow.visibility = View.GONE
            return true
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // This rebuilds the table from the database, so changes made while another activity was in
        // front show up here.
        recreate()
    }
}
