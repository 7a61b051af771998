/*
 * A stateless one-argument function, shared through the static instance, that maps a billing
 * PricingPhase to its formatted price text.
 */
package app.core3;

import com.android.billingclient.api.ProductDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FormattedPriceMapper extends Lambda implements Function1 {
    public static final FormattedPriceMapper instance = new FormattedPriceMapper();

    public FormattedPriceMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        // Any argument other than a PricingPhase fails this cast with ClassCastException; a null
        // formatted price fails the check below.
        ProductDetails.PricingPhase priceDetails = (ProductDetails.PricingPhase)it;
        String formattedPrice = priceDetails.getFormattedPrice();
        Intrinsics.checkNotNullExpressionValue(formattedPrice, "it.formattedPrice");
        return formattedPrice;
    }
}
