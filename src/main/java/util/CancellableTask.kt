package util

import android.app.Activity

/** A callback that runs when the task completes, unless it was cancelled first. */
open class CancellableTask<T>(private val callback: (T) -> Any?) {
    @JvmField
    var cancelled = false

    fun complete(value: T) {
        if (!cancelled) callback(value)
    }

    /** Completes on the activity's UI thread. */
    fun complete(value: T, activity: Activity) {
        activity.runOnUiThread { complete(value) }
    }
}
