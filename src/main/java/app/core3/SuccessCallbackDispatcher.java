/*
 * In the OnSuccessListener role every type value, listed or not, hands the result straight to
 * callback, so type changes nothing there. In the PurchasesResponseListener role the callback is
 * not called; after logging the subscription purchases, the method passes callback, together with
 * the subscription result and list, to an InAppPurchasesListener that receives the asynchronous
 * in-app query.
 */
package app.core3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import app.callbacks.InAppPurchasesListener;
import util.Logger;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Has two roles. As OnSuccessListener it forwards the result to callback. As PurchasesResponseListener it receives
 * the subscription purchases and then queries "inapp" purchases.
 */
public final class SuccessCallbackDispatcher implements OnSuccessListener, PurchasesResponseListener {
    /**
     * Read only by onSuccess; a value without its own case, such as 2, takes default, which
     * behaves the same.
     */
    public final int type;
    public final Function1 callback;

    public SuccessCallbackDispatcher(int type, Function1 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResultSUBS, List purchasesSUBS) {
        Function1 onPurchasesRetrieved = this.callback;
        // All three arguments are null-checked before any logging, so a null purchase list throws
        // here.
        Intrinsics.checkNotNullParameter(onPurchasesRetrieved, "$onPurchasesRetrieved");
        Intrinsics.checkNotNullParameter(billingResultSUBS, "billingResultSUBS");
        Intrinsics.checkNotNullParameter(purchasesSUBS, "purchasesSUBS");
        String prefix = "queryPurchases: got billingResultSUBS: ";
        // Each purchase is rendered by PurchaseProductsText, with no limit (-1), joined by commas.
        String joined = CollectionsKt.joinToString((Iterable)purchasesSUBS, ", ", "", "", -1, "...", PurchaseProductsText.instance);
        Logger.info("PhotoFinishProServiceTyp", prefix + joined);
        BillingClient billingClient = AccessManager.getBillingClient();
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        // "inapp" is the billing library's product type for one-time products, the value of
        // BillingClient.ProductType.INAPP.
        paramsBuilder.setProductType("inapp");
        QueryPurchasesParams params = paramsBuilder.build();
        // The subscription result and list travel inside the listener so the second response can
        // be handled together with them.
        InAppPurchasesListener listener = new InAppPurchasesListener(billingResultSUBS, onPurchasesRetrieved, purchasesSUBS, 7);
        // Asynchronous: this method returns before the in-app purchases arrive.
        billingClient.queryPurchasesAsync(params, listener);
    }

    @Override
    public final void onSuccess(Object it) {
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 3:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 4:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 5:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 6:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 7:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            default:
                Intrinsics.checkNotNullParameter(this.callback, "$tmp0");
                this.callback.invoke(it);
        }

    }
}
