package t2

import android.widget.TextView
import com.bralator.photofinish.R
import com.bralator.photofinish.activity.FlyingActivity

/** Shows a status text of the flying timer (kind 12). */
class StatusRunnable(private val activity: FlyingActivity, private val text: String?, private val kind: Int) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.statusText).text = text
    }
}
