package app.core3;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EndConnectionAction extends Lambda implements Function1 {

    public final a2.c_2 billingClient;

    @Override
    public Object invoke(Object cause) {
        Throwable it = (Throwable) cause;
        // The cause must be non-null even though it is not otherwise used.
        Intrinsics.checkNotNullParameter(it, "it");
        // Ends the billing connection and releases the service binding
        com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) this.billingClient;
        client.l.p(g3.a_2.O(12));
        try {
            client.f.q();
            if (client.n != null) {
                a2.m_2 connection = client.n;
                // Both fields change under the lock held on a, so they are updated together.
                synchronized (connection.a) {
                    connection.c = null;
                    connection.b = true;
                }
            }
            if (client.n != null && client.m != null) {
                zzb.zzi("BillingClient", "Unbinding from service.");
                client.k.unbindService(client.n);
                client.n = null;
            }
            // Cleared even when no unbind took place.
            client.m = null;
            ExecutorService executor = client.z;
            if (executor != null) {
                executor.shutdownNow();
                // Cleared so that a repeated invoke skips the shutdown.
                client.z = null;
            }
        } catch (Exception e) {
            zzb.zzk("BillingClient", "There was an exception while ending connection!", e);
        } finally {
            // Set in finally, so c becomes 3 even when the cleanup throws.
            client.c = 3;
        }
        return Unit.INSTANCE;
    }

    public EndConnectionAction(a2.c_2 billingClient) {
        super(1);
        this.billingClient = billingClient;
    }
}
