package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.nio.ByteBuffer
import kotlin.random.Random

/** Small helpers shared by many screens. */
object DelayUtils {
    private const val ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    /** Runs [action] on the main thread after [delayMillis]. */
    @JvmStatic
    fun runDelayed(delayMillis: Long, action: () -> Any?) {
        Handler(Looper.getMainLooper()).postDelayed({ action() }, delayMillis)
    }

    /** A random id of letters and digits. */
    @JvmStatic
    fun randomString(length: Int): String =
        (1..length).map { ID_CHARACTERS[Random.nextInt(ID_CHARACTERS.length)] }.joinToString("")

    /** The 8 bytes of a clock reading, most significant first. */
    @JvmStatic
    fun bytesToLong(bytes: ByteArray): Long = ByteBuffer.wrap(bytes).long

    @JvmStatic
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun decodeBitmap(base64: String?): Bitmap? {
        if (base64 == null) return null
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    @JvmStatic
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
