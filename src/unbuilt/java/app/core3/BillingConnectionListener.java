package app.core3;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class BillingConnectionListener implements a2.d_2 {
    public final wc.j_2<Unit> continuation;
    public final a2.c_2 billingClient;

    public BillingConnectionListener(a2.c_2 billingClient, wc.k_2 continuation) {
        this.billingClient = billingClient;
        this.continuation = continuation;
    }

    @Override
    public void a(com.android.billingclient.api.c_2 billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.a;
        wc.j_2<Unit> continuation = this.continuation;
        if (responseCode == 0) {
            continuation.g(Unit.INSTANCE, new EndConnectionAction(this.billingClient));
        } else {
            continuation.l(null);
        }
    }

    @Override
    public void b() {
        // Handled the same way as a nonzero response code.
        this.continuation.l(null);
    }
}
