package app.core3

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogButtonListener
import camera.CameraActivity
import com.bralator.photofinish.R
import kotlin.jvm.internal.Ref
import util.DialogBuilder

/**
 * The licence server answered about a promo key: the "validating" dialog closes (unless the user
 * closed it), a valid key is stored and unlocks Pro, an invalid one is reported.
 */
class PromoKeyValidCallback(
    private val dismissed: Ref.BooleanRef,
    private val validatingAlert: Ref.ObjectRef<AlertDialog?>,
    private val activity: CameraActivity,
    private val key: String
) : (Boolean, String, Boolean) -> Unit {
    override fun invoke(valid: Boolean, promoKey: String, alreadyUsed: Boolean) {
        if (!dismissed.element) validatingAlert.element?.dismiss()
        if (valid) {
            activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("promoKey", key).apply()
            AccessManager.onPromoKeyValid()
        } else {
            showTryAgain(activity)
        }
    }
}

/** The licence server could not be reached while checking a promo key. */
class PromoKeyErrorCallback(
    private val dismissed: Ref.BooleanRef,
    private val validatingAlert: Ref.ObjectRef<AlertDialog?>,
    private val activity: CameraActivity
) : () -> Unit {
    override fun invoke() {
        if (!dismissed.element) validatingAlert.element?.dismiss()
        showTryAgain(activity)
    }
}

private fun showTryAgain(activity: CameraActivity) {
    DialogBuilder(activity).setMessage(activity.getString(R.string.error_try_again))
        .setPositiveButton(activity.getString(R.string.ok), DialogButtonListener(9)).show()
}
