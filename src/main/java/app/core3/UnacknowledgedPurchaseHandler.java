/*
 * Completes a suspended purchase query: the caller supplies a BillingClient, used only to send
 * acknowledgements, and the continuation that receives the kept purchases. Each acknowledgement's
 * response code is only logged.
 */
package app.core3;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Takes the purchase list, drops pending entries, acknowledges each kept purchase not yet
 * acknowledged, then resumes the continuation.
 */
public final class UnacknowledgedPurchaseHandler extends Lambda implements Function1 {
    public final BillingClient billingClient;
    public final CancellableContinuation<List<? extends Purchase>> continuation;

    public UnacknowledgedPurchaseHandler(BillingClient billingClient, CancellableContinuation continuation) {
        super(1);
        this.billingClient = billingClient;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object purchases) {
        List<Purchase> purchaseList = (List<Purchase>)purchases;
        // A null list fails here, before any purchase is examined.
        Intrinsics.checkNotNullParameter(purchaseList, "purchases");
        List<Purchase> filtered = new ArrayList<>();
        Iterator<Purchase> iterator = purchaseList.iterator();

        // One loop does both passes: it first copies non-pending purchases into filtered, and once
        // the input is exhausted it runs the acknowledge pass over filtered, resumes and returns.
        while(true) {
            if (!iterator.hasNext()) {
                Iterator<Purchase> purchaseIterator = filtered.iterator();

                while(purchaseIterator.hasNext()) {
                    Purchase unackPurchase = purchaseIterator.next();
                    // Already acknowledged purchases are skipped; from three purchases, one
                    // PENDING, one acknowledged and one not, two are kept and one request is sent.
                    if (!unackPurchase.isAcknowledged()) {
                        String purchaseToken = unackPurchase.getPurchaseToken();
                        if (purchaseToken != null) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                            // Failures are only logged; they are not retried or passed to the
                            // continuation.
                            this.billingClient.acknowledgePurchase(params, result -> Logger.info("PhotoFinishProServiceTyp", "acknowledged: " + result.getResponseCode()));
                        } else {
                            // A kept unacknowledged purchase without a token throws here, so the
                            // continuation is never resumed and purchases after it are not
                            // acknowledged.
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                    }
                }

                // Resumes with every kept purchase, acknowledged or not. The acknowledgePurchase
                // calls are started before this but not awaited.
                this.continuation.resume(filtered, IgnoreErrorHandler.instance);
                return Unit.INSTANCE;
            }

            Purchase purchase = iterator.next();
            // pending purchases are left out
            boolean keep = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING;
            if (keep) {
                filtered.add(purchase);
            }
        }
    }
}
