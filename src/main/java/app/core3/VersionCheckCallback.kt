/*
 * Handles the result of a Firestore query for version settings. Only a single document fetched
 * from the server can block the app. If its minimum required version is above
 * BuildConfig.VERSION_CODE, a non-cancelable dialog is shown and the flow stops there. In every
 * other case the activity continues: null, cached or wrong-sized results, bad fields, or an
 * up-to-date build.
 */
package app.core3

import android.util.Log
import util.DialogBuilder
import com.google.firebase.firestore.QuerySnapshot
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import com.bralator.photofinish.BuildConfig

class VersionCheckCallback(private val activity: MainActivity) : (QuerySnapshot?) -> Unit {

    override fun invoke(result: QuerySnapshot?) {
        val TAG = "checkForNewVersion"
        try {
            if (result != null && result.documents.size == 1 && !result.metadata.isFromCache) {
                val config = result.documents[0]
                // A missing field or one of another type makes a cast throw; the catch below logs
                // it and startup continues.
                val newestVersionCode = config.get("newestVersion") as Long
                val minRequiredVersionCode = config.get("minimumRequiredVersion") as Long
                val crashOnUpdateRequired = config.get("exitWhenVersionLowerThanMinRequiredVersion") as Boolean

                // For example, a minimum of 42 against a VERSION_CODE of 40 shows the dialog,
                // while 40 against 40 continues.
                if (minRequiredVersionCode > BuildConfig.VERSION_CODE) {
                    // block the app with a non-cancelable dialog until it is updated
                    val dialogBuilder = DialogBuilder(activity)

                    val message = activity.getString(R.string.update_required)
                    dialogBuilder.setMessage(message)

                    dialogBuilder.setCancelable(false)
                    val ok = activity.getString(R.string.ok)
                    dialogBuilder.setPositiveButton(ok, ExitDialogClickListener(activity, crashOnUpdateRequired))
                    dialogBuilder.create().show()

                    // Returning here skips continueAfterVersionCheck, leaving the dialog's button
                    // as the only way on.
                    return
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "Exception: " + e.localizedMessage)
        }

        Log.d(TAG, "return at end")

        activity.continueAfterVersionCheck()
    }

}
