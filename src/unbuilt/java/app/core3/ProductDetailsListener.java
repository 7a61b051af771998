package app.core3;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

import app.log.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class ProductDetailsListener implements a2.f_2 {
    public final CancellableContinuation<ProductDetails> continuation;

    public ProductDetailsListener(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void a(BillingResult billingResult, ArrayList productDetailsList) {
        Intrinsics.f(billingResult, "billingResult");
        Log.d("AboTest2", "sku-Debug " + billingResult.b);
        Log.d("AboTest2", "sku-responseCode " + billingResult.a);
        // Code 0 is the OK response, as the log in the else branch says.
        if (billingResult.a == 0) {
            String format = "queryUnlimitedProductDetail productDetailsList: ";
            String joined = u9.t_2.x1(productDetailsList, null, null, null, ProductDetailsDescriber.instance, 31);
            Logger.info("PhotoFinishProServiceTyp", format + joined);
            // An empty list or a non-OK code leaves the continuation unresumed. The awaiting
            // coroutine keeps waiting until it is cancelled.
            if (!productDetailsList.isEmpty()) {
                Object value = u9.t_2.r1(productDetailsList);
                Intrinsics.e(value, "productDetailsList.first()");
                IgnoreThrowableHandler handler = IgnoreThrowableHandler.instance;
                Function1 onFailure = handler;
                ((CancellableContinuation) this.continuation).resume(value, onFailure);
            }
        } else {
            Logger.info("PhotoFinishProServiceTyp", "queryUnlimitedProductDetail: responseCode != BillingClient.BillingResponseCode.OK");
        }
    }
}
