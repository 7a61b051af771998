package tasks

import android.app.Activity
import android.view.View
import com.bralator.photofinish.R

/** Kind 2: shows whether the detection is capturing, on the run screen's indicator. */
class ActivityRunnable(private val kind: Int, private val activity: Activity, private val flag: Boolean) : Runnable {
    override fun run() {
        if (kind == 2) activity.findViewById<View>(R.id.capturingIndicator)?.visibility = if (flag) View.VISIBLE else View.INVISIBLE
    }
}
