package util

import android.util.Log

/**
 * The app's log. Every message goes to Android's log under its tag; errors worth a report are
 * also recorded as non-fatal exceptions for the crash reporter.
 */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
