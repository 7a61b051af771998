/*
 * Starts a drag of an athlete row in the adapter's ItemTouchHelper when the row's handle is
 * touched.
 */
package handlers

import android.view.MotionEvent
import android.view.View
import app.listeners.AthletePauseAdapter

/** Kind 1: touching a row's handle starts dragging the row. */
class DragHandleTouchListener(
    private val kind: Int,
    private val adapter: AthletePauseAdapter,
    private val holder: AthletePauseAdapter.AthleteViewHolder
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Returns false, so the touch still goes on to the view's other handling. Only kind 1 on a
        // first finger down starts a drag.
        if (kind == 1 && event.actionMasked == MotionEvent.ACTION_DOWN) adapter.touchHelper.startDrag(holder)
        return false
    }
}
