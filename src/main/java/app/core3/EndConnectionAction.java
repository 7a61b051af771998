/*
 * A one-argument Kotlin function used as a continuation's cancellation handler. When it is invoked
 * with the cancellation cause, it ends the held billing client's connection and returns Unit.
 */
package app.core3;

import com.android.billingclient.api.BillingClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EndConnectionAction extends Lambda implements Function1 {

    public final BillingClient billingClient;

    @Override
    public Object invoke(Object cause) {
        Throwable it = (Throwable) cause;
        Intrinsics.checkNotNullParameter(it, "it");
        // Ends the billing connection and releases the service binding
        this.billingClient.endConnection();
        return Unit.INSTANCE;
    }

    public EndConnectionAction(BillingClient billingClient) {
        // Arity 1 tells the Kotlin runtime that this lambda takes one argument.
        super(1);
        this.billingClient = billingClient;
    }
}
