/*
 * Builds a new vertical row for each time of a run and never reuses convertView. Each row holds
 * the formatted time in large text, then the time's photo when it has one. Pressing a row stores
 * its position in the activity's selectedIndex, which the context menu then uses.
 */
package adapters

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.firebase.FirebaseHolder
import com.bralator.photofinish.activity.ViewSingleRunActivity
import model.TimeItem

/** The times of an old run with their photos; touching one makes it the one the context menu deletes. */
class RunTimeAdapter(private val context: Context, private val items: List<TimeItem>, private val activity: ViewSingleRunActivity) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16, 16, 16, 16)
            addView(TextView(context).apply { text = FirebaseHolder.formatTime(item.time); textSize = 20f })
            item.bitmap?.let { bitmap -> addView(ImageView(context).apply { setImageBitmap(bitmap) }) }
            // Only ACTION_DOWN records the position, so the index is set as soon as a press
            // begins.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) activity.selectedIndex = position
                // Returning false leaves the touch unconsumed, so the list's own click and
                // long-press handling still runs.
                false
            }
        }
    }
}
