/*
 * Shows stored sessions in a RecyclerView as single-line rows of their info. Clicking a row runs
 * an ActionClickListener of kind 1 made from the holder, this adapter and the session. remove
 * deletes a session from the repository and the backing list and animates its row out.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core3.ActionClickListener
import app.core3.SessionRepository
import camera.CameraActivity
import com.bralator.photofinish.service.SessionData

/** Stored sessions as rows, each deleted by a click. */
class SessionListAdapter(
    @JvmField val activity: CameraActivity,
    private val sessions: MutableList<SessionData>,
    @JvmField val rootView: View
) : RecyclerView.Adapter<SessionListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = sessions[position].info
        holder.itemView.setOnClickListener(ActionClickListener(holder, this, sessions[position], 1))
    }

    fun remove(session: SessionData, position: Int) {
        SessionRepository.deleteSession(activity, session)
        // The list removes by equality while notifyItemRemoved uses the given position, so both
        // must point at the same row for list and display to agree.
        sessions.remove(session)
        notifyItemRemoved(position)
    }
}

/** Deletes the session of a row from the store and from the list. */
class SessionDeleteAction(
    private val adapter: SessionListAdapter,
    private val session: SessionData,
    private val holder: SessionListAdapter.ViewHolder
) : () -> Unit {
    /**
     * The position is read when the action runs, not when it was made, so it stays right after
     * earlier rows were removed.
     */
    override fun invoke() = adapter.remove(session, holder.absoluteAdapterPosition)
}
