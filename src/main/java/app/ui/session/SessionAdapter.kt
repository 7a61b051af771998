/*
 * Binds each stored session to a one-line list row that shows its info text. A click hands the
 * adapter and holder to ClickDispatcher. A long click first asks for confirmation, then passes
 * them to DialogActionListener. DelayedAction opens HistoryActivity with the row's session id in
 * the "sessionId" extra.
 */
package app.ui.session

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core3.ClickDispatcher
import app.dialog.DialogActionListener
import camera.CameraActivity
import com.bralator.photofinish.R
import com.bralator.photofinish.service.SessionData
import com.bralator.photofinish.view.history.HistoryActivity
import util.DialogBuilder

/** Stored sessions as rows of a RecyclerView: a click opens one, a long click offers its deletion. */
class SessionAdapter(
    @JvmField val activity: CameraActivity,
    @JvmField val sessions: List<SessionData>,
    @JvmField val anchorView: View
) : RecyclerView.Adapter<SessionAdapter.ItemHolder>() {

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * android.R.id.text1 is the single TextView of the simple_list_item_1 layout inflated in
         * onCreateViewHolder.
         */
        val title: TextView = view.findViewById(android.R.id.text1)
    }

    /** Opens the session of the row. */
    inner class DelayedAction(private val holder: ItemHolder) : () -> Unit {
        override fun invoke() {
            // The position is read when the action runs, not when it is created, so it follows the
            // row's current place in the list.
            activity.startActivity(Intent(activity, HistoryActivity::class.java).putExtra("sessionId", sessions[holder.adapterPosition].id))
        }
    }

    override fun getItemCount(): Int = sessions.size

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.title.text = sessions[position].info
        // Listeners are set again on every bind because holders are recycled, which replaces those
        // of the row's previous session.
        holder.itemView.setOnClickListener(ClickDispatcher(4, this, holder))
        holder.itemView.setOnLongClickListener {
            DialogBuilder(activity).setMessage(activity.getString(R.string.delete_session_message))
                .setPositiveButton(activity.getString(R.string.delete), DialogActionListener(2, this, holder))
                .setNegativeButton(activity.getString(R.string.cancel), null).show()
            // Returning true consumes the long click, so the plain click listener does not also
            // fire.
            true
        }
    }
}
