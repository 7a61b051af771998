package app.firebase

import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale

/** The cloud database the app uses, set at start, and the format of the times it shows. */
object FirebaseHolder {
    @JvmStatic
    lateinit var firestore: FirebaseFirestore

    /** A time in milliseconds as seconds with two decimals, e.g. 12345 as "12.35". */
    @JvmStatic
    fun formatTime(millis: Long?): String = String.format(Locale.US, "%.2f", (millis ?: 0L) / 1000.0)
}
