package util

import android.app.Activity
import android.widget.Toast

/** Shows a toast when run (on the UI thread); a non-zero [gravity] places it. */
class ToastRunnable(private val activity: Activity, private val text: String, private val duration: Int, private val gravity: Int) : Runnable {
    override fun run() {
        val toast = Toast.makeText(activity, text, duration)
        if (gravity != 0) toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
