package app.core3;

import com.android.billingclient.api.ProductDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a price entry to the string the check calls formattedPrice. A null value throws instead of
 * being returned.
 */
public final class FormattedPriceMapper extends Lambda implements Function1 {
    public static final FormattedPriceMapper instance = new FormattedPriceMapper();

    public FormattedPriceMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        ProductDetails.b_2 priceDetails = (ProductDetails.b_2)it;
        String formattedPrice = priceDetails.a;
        Intrinsics.e(formattedPrice, "it.formattedPrice");
        return formattedPrice;
    }
}
