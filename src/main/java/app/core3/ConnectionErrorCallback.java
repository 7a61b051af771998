/*
 * No-argument callback that, when invoked, logs the connection failure and resumes the waiting
 * coroutine with PromoKeyStatus.CONNECTION_ERROR. IgnoreErrorHandler is passed as the cancellation
 * handler, so nothing extra happens if the continuation was cancelled before this runs.
 */
package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;
import util.Logger;

public final class ConnectionErrorCallback extends Lambda implements Function0 {
    public final CancellableContinuation<AccessManager.PromoKeyStatus> statusFlow;

    public ConnectionErrorCallback(CancellableContinuation continuation) {
        super(0);
        this.statusFlow = continuation;
    }

    @Override
    public final Object invoke() {
        Logger.debug("PhotoFinishProServiceTyp", "validateStoredPromoKeyIfNecessary: onConnectionError");
        Logger.info("PhotoFinishProServiceTyp", "PromoKeyStatus.CONNECTION_ERROR");
        this.statusFlow.resume(AccessManager.PromoKeyStatus.CONNECTION_ERROR, IgnoreErrorHandler.instance);
        return Unit.INSTANCE;
    }
}
