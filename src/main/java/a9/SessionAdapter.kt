/*
 * Shows stored sessions in a list, one system two-line row each. The title is the session's info,
 * or its short date-time when info is empty, and the subtitle is that date with the run count.
 * Sessions in MainActivity's selection get a highlight.
 */
package a9

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.service.SessionData
import java.text.DateFormat
import java.util.Date

/** The history list: one row per stored session, with its date and number of runs. */
class SessionAdapter(private val context: Context, private val sessions: List<SessionData>) : BaseAdapter() {
    override fun getCount(): Int = sessions.size

    override fun getItem(position: Int): SessionData = sessions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val session = sessions[position]
        val date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(session.epochTime))
        view.findViewById<TextView>(android.R.id.text1).text = session.info.ifEmpty { date }
        view.findViewById<TextView>(android.R.id.text2).text = "$date · ${session.runs.size}"
        // When the context is not a MainActivity, the safe cast gives null and the comparison with
        // true marks the row unselected.
        val selected = (context as? MainActivity)?.selectedItems?.contains(session) == true
        // Both branches set a colour, so a recycled row never keeps an earlier row's highlight.
        view.setBackgroundColor(if (selected) Color.rgb(0xBB, 0xDE, 0xFB) else Color.TRANSPARENT)
        return view
    }
}
