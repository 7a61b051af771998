/*
 * Opens the single-run screen for the run whose row was clicked.
 */
package rows

import android.content.Intent
import android.view.View
import app.data.RunWithTimes
import com.bralator.photofinish.activity.ViewRunsActivity
import com.bralator.photofinish.activity.ViewSingleRunActivity

/** A run of the old history opens with its times. */
class RunRowClickListener(private val activity: ViewRunsActivity, private val run: RunWithTimes, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only the run's id is passed, under the extra key "runid".
        activity.startActivity(Intent(activity, ViewSingleRunActivity::class.java).putExtra("runid", run.run.id))
    }
}
