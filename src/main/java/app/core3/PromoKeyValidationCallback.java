/*
 * Three-argument callback that turns a promo key check into a PromoKeyStatus and resumes the
 * waiting coroutine with it. A true first argument gives VALID; false removes the stored promoKey
 * from the Settings preferences and gives INVALID. The first argument must be a non-null Boolean
 * and the second a String or null, or the casts throw.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

import camera.CameraActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;
import util.Logger;

public final class PromoKeyValidationCallback extends Lambda implements Function3 {
    public final CancellableContinuation<AccessManager.PromoKeyStatus> statusFlow;
    public final CameraActivity activity;

    public PromoKeyValidationCallback(CancellableContinuation continuation, CameraActivity activity) {
        super(3);
        this.statusFlow = continuation;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object valid, Object key, Object flag) {
        AccessManager.PromoKeyStatus statusServer;
        Function1 errorHandler;
        boolean isValid = ((Boolean) valid).booleanValue();
        String promoKey = (String) key;
        if (isValid) {
            Logger.info("PhotoFinishProServiceTyp", "PromoKeyStatus.VALID");
            statusServer = AccessManager.PromoKeyStatus.VALID;
            errorHandler = IgnoreErrorHandler.instance;
        } else {
            // commit writes synchronously, so the key is already gone from storage when the
            // coroutine resumes with INVALID.
            SharedPreferences.Editor editorEdit = this.activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
            editorEdit.remove("promoKey");
            editorEdit.commit();
            Logger.info("PhotoFinishProServiceTyp", "PromoKeyStatus.INVALID");
            statusServer = AccessManager.PromoKeyStatus.INVALID;
            errorHandler = IgnoreErrorHandler.instance;
        }
        this.statusFlow.resume(statusServer, errorHandler);
        return Unit.INSTANCE;
    }
}
