package app.common

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /** A device of an automated test lab, whose answers must not count in the statistics. */
    @JvmStatic
    fun isTestDevice(context: Context): Boolean =
        Settings.System.getString(context.contentResolver, "firebase.test.lab") == "true"
}
