/*
 * Bridges the billing client's setup callbacks into a suspended coroutine. An OK setup resumes the
 * continuation, and any other result or a dropped service connection cancels it. The resume
 * attaches EndConnectionAction, so if the coroutine was already cancelled, the connection is still
 * ended.
 */
package app.core3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.internal.Intrinsics;

public final class BillingConnectionListener implements BillingClientStateListener {
    public final CancellableContinuation<Unit> continuation;
    public final BillingClient billingClient;

    public BillingConnectionListener(BillingClient billingClient, CancellableContinuation continuation) {
        this.billingClient = billingClient;
        this.continuation = continuation;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.getResponseCode();
        CancellableContinuation<Unit> continuation = this.continuation;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            continuation.resume(Unit.INSTANCE, new EndConnectionAction(this.billingClient));
        } else {
            continuation.cancel(null);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Disconnection can arrive after a successful resume, and cancelling a continuation that
        // has already resumed does nothing.
        this.continuation.cancel(null);
    }
}
