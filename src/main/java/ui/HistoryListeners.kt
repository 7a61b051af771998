package ui

import android.content.Intent
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.TableRow
import app.data.SessionWithRuns
import com.bralator.photofinish.activity.ViewRunsActivity
import com.bralator.photofinish.activity.ViewSessionsActivity
import common.ROW_HIGHLIGHT
import kotlin.jvm.internal.Ref

/**
 * A touch on a run row of the old history: the row becomes the one the context menu acts on, and
 * is highlighted while it stays pressed.
 */
class RowTouchListener(
    private val highlight: Ref.ObjectRef<ViewRunsActivity.RowHighlightThread>,
    private val activity: ViewRunsActivity,
    private val row: TableRow,
    private val index: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                activity.clickedIndex = index
                highlight.element = activity.RowHighlightThread(row).also { it.start() }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                highlight.element.interrupt()
                row.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        return false
    }
}

/** A session of the old history opens with its runs; the row shows the click for a moment. */
class SessionClickListener(private val activity: ViewSessionsActivity, private val row: TableRow, private val session: SessionWithRuns) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.returning) return
        activity.returning = true
        row.setBackgroundColor(ROW_HIGHLIGHT)
        activity.DelayedRowThread(row).start()
        activity.startActivity(Intent(activity, ViewRunsActivity::class.java).putExtra("sessionid", session.session.id))
    }
}

/** A long press on a session row only shows the row pressed. */
class SessionLongClickListener(private val row: TableRow, private val activity: ViewSessionsActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        row.setBackgroundColor(ROW_HIGHLIGHT)
        activity.DelayedRowThread(row).start()
        return true
    }
}
