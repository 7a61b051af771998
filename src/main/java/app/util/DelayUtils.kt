package app.util

import android.os.Handler
import android.os.Looper

/** Small helpers shared by many screens. */
object DelayUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [action] on the main thread after [delayMillis]. */
    @JvmStatic
    fun runDelayed(delayMillis: Long, action: () -> Any?) {
        mainHandler.postDelayed({ action() }, delayMillis)
    }
}
