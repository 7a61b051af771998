package app.core3;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.log.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Takes the purchase list, drops entries with purchaseState 4, passes the token of each kept
 * purchase not yet acknowledged to billingClient.o, then resumes the continuation.
 */
public final class UnacknowledgedPurchaseHandler extends Lambda implements Function1 {
    public final a2.c_2 billingClient;
    public final CancellableContinuation<List<? extends Purchase>> continuation;

    public UnacknowledgedPurchaseHandler(a2.c_2 billingClient, CancellableContinuationImpl continuation) {
        super(1);
        this.billingClient = billingClient;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object purchases) {
        List<Purchase> purchaseList = (List<Purchase>)purchases;
        Intrinsics.f(purchaseList, "purchases");
        Iterable iterable = (Iterable)purchaseList;
        Collection filtered = (Collection)(new ArrayList());
        Iterator iterator = iterable.iterator();

        while(true) {
            if (!iterator.hasNext()) {
                List list = (List)filtered;
                Iterator purchaseIterator = list.iterator();

                while(purchaseIterator.hasNext()) {
                    Purchase unackPurchase = (Purchase)purchaseIterator.next();
                    // A purchase with no "acknowledged" field counts as acknowledged, so it is
                    // skipped here.
                    if (!unackPurchase.c.optBoolean("acknowledged", true)) {
                        new a2.a_2.a_3();
                        String purchaseToken = unackPurchase.b();
                        if (purchaseToken != null) {
                            a2.a_2 params = new a2.a_2();
                            params.a = purchaseToken;
                            Logger listener = Logger.INSTANCE;
                            this.billingClient.o(params, listener);
                        } else {
                            // A null token throws before the continuation is resumed, so the
                            // awaiting caller gets no list.
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                    }
                }

                // Resumes with every kept purchase, acknowledged or not. The billingClient.o calls
                // are started before this but not awaited.
                this.continuation.resume(list, IgnoreErrorHandler2.instance);
                return Unit.a;
            }

            Object element = iterator.next();
            Purchase purchase = (Purchase)element;
            // purchases with purchaseState 4 are left out
            boolean keep = purchase.c.optInt("purchaseState", 1) != 4;
            if (keep) {
                filtered.add(element);
            }
        }
    }
}
