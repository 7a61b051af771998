package app.callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.ble.MultiSessionActivity
import com.bralator.photofinish.MainActivity
import com.google.android.gms.tasks.OnFailureListener

/**
 * Kind 20: the version check could not read the cloud, so the start goes on. Kind 22: a run
 * screen opened from a joined device ended; its result says whether to join the host's next run
 * (extra "sessionId") or to leave ("finish").
 */
class ResultCallbackDispatcher(private val owner: Any, private val kind: Int) : OnFailureListener, ActivityResultCallback<ActivityResult> {
    override fun onFailure(e: Exception) {
        if (kind == 20) (owner as MainActivity).startApp()
    }

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data ?: return
        val activity = owner as MultiSessionActivity
        activity.sessionIdUpdater?.invoke(data.getStringExtra("sessionId") ?: "", data.getBooleanExtra("finish", true))
    }
}
