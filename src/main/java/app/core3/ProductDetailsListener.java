/*
 * Turns the Play Billing product-details callback into a coroutine result: it logs the response,
 * then resumes the stored continuation with the first ProductDetails when the code is OK and the
 * list is not empty, otherwise with null. Every path reaches exactly one resume call, with
 * IgnoreErrorHandler passed as the onCancellation argument.
 */
package app.core3;

import com.android.billingclient.api.BillingClient;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import util.Logger;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.collections.CollectionsKt;

public final class ProductDetailsListener implements ProductDetailsResponseListener {
    /**
     * A CancellableContinuation may be resumed only once; resuming it again throws
     * IllegalStateException, so one listener serves one response.
     */
    public final CancellableContinuation<ProductDetails> continuation;

    public ProductDetailsListener(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Log.d("AboTest2", "sku-Debug " + billingResult.getDebugMessage());
        Log.d("AboTest2", "sku-responseCode " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            String format = "queryUnlimitedProductDetail productDetailsList: ";
            // Arguments are separator, prefix, postfix, limit -1 meaning no limit, truncation
            // text, and the ProductDetailsDescriber transform, so every product is logged.
            String joined = CollectionsKt.joinToString(productDetailsList, ", ", "", "", -1, "...", ProductDetailsDescriber.instance);
            Logger.info("PhotoFinishProServiceTyp", format + joined);
            // An empty list or a non-OK code resumes with no product.
            if (!productDetailsList.isEmpty()) {
                // Only the first product is returned; any others are logged but dropped.
                ProductDetails value = CollectionsKt.first(productDetailsList);
                Intrinsics.checkNotNullExpressionValue(value, "productDetailsList.first()");
                this.continuation.resume(value, IgnoreErrorHandler.instance);
                return;
            }
        } else {
            Logger.info("PhotoFinishProServiceTyp", "queryUnlimitedProductDetail: responseCode != BillingClient.BillingResponseCode.OK");
        }
        this.continuation.resume(null, IgnoreErrorHandler.instance);
    }
}
