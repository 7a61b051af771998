package common

import android.graphics.Color
import android.widget.TableLayout
import android.widget.TableRow
import com.bralator.photofinish.activity.ViewRunsActivity
import com.bralator.photofinish.activity.ViewSessionsActivity

/** A pressed row of the old history is shown in this colour. */
const val ROW_HIGHLIGHT = 0xFFBBDEFB.toInt()

/**
 * Posted once the old history's table is built: the title row's columns take the widths of the
 * table's first row (kind 16 the runs, 17 the sessions).
 */
class RowPostRunnable(private val activity: Any, private val kind: Int) : Runnable {
    override fun run() {
        val (table, title) = when (activity) {
            is ViewRunsActivity -> activity.runsTable to activity.titleRow
            is ViewSessionsActivity -> activity.sessionsTable to activity.titleRow
            else -> return
        }
        val first = (table as TableLayout?)?.getChildAt(0) as TableRow? ?: return
        for (i in 0 until minOf(first.childCount, title?.childCount ?: 0)) {
            title!!.getChildAt(i).minimumWidth = first.getChildAt(i).width
        }
    }
}

/**
 * Back on the UI thread after a row's delay: a row still pressed is highlighted (kind 8), a
 * clicked session row loses its highlight (kind 9).
 */
class DelayedRowRunnable(private val thread: Thread, private val kind: Int) : Runnable {
    override fun run() {
        if (thread is ViewRunsActivity.RowHighlightThread) {
            if (!thread.isInterrupted) {
                thread.highlighted = true
                thread.row.setBackgroundColor(ROW_HIGHLIGHT)
            }
        } else if (thread is ViewSessionsActivity.DelayedRowThread) {
            thread.row.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
