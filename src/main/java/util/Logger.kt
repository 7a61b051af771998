package util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's log. Every message goes to Android's log under its tag; errors are also recorded as
 * non-fatal exceptions for the crash reporter.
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

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun w(tag: String, error: Throwable) {
        Log.w(tag, error.message, error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    @JvmStatic
    fun error(tag: String, error: Throwable) {
        Log.e(tag, error.message, error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /** A whole number of a cloud document's data, which stores numbers as Long. */
    @JvmStatic
    fun getInt(key: String, data: Map<String, Any?>): Int? = (data[key] as Number?)?.toInt()
}

fun log(tag: String, message: String) = Logger.log(tag, message)
