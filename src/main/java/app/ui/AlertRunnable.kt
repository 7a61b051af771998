package app.ui

import android.app.Activity
import android.content.DialogInterface
import util.DialogBuilder

/** Shows a message when run (on the UI thread); [onDismiss] runs when it is closed. */
class AlertRunnable(
    private val activity: Activity,
    private val message: String,
    private val onDismiss: DialogInterface.OnDismissListener,
    private val kind: Int
) : Runnable {
    override fun run() {
        DialogBuilder(activity).setMessage(message).setOnDismissListener(onDismiss)
            .setPositiveButton(activity.getString(com.bralator.photofinish.R.string.ok), null).show()
    }
}
