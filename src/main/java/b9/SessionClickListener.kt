package b9

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.view.history.HistoryActivity
import com.bralator.photofinish.view.main.SessionsFragment

/** A session of the history list: while sessions are selected for sharing, a click selects it too; else it opens. */
class SessionClickListener(private val fragment: SessionsFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val activity = fragment.requireActivity() as MainActivity
        val session = activity.sessions[position]
        if (activity.selectedItems.isNotEmpty()) {
            toggleSelection(activity, position)
        } else {
            fragment.startActivity(Intent(activity, HistoryActivity::class.java).putExtra("sessionId", session.id))
        }
    }
}

/** A long click selects a session for sharing, or unselects it. */
class SessionLongClickListener(private val fragment: SessionsFragment) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        toggleSelection(fragment.requireActivity() as MainActivity, position)
        return true
    }
}

private fun toggleSelection(activity: MainActivity, position: Int) {
    val session = activity.sessions[position]
    if (!activity.selectedItems.remove(session)) activity.selectedItems.add(session)
    activity.adapter?.notifyDataSetChanged()
}
