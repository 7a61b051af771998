package app.core3;

import com.android.billingclient.api.ProductDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Builds a one-line log text for a ProductDetails. Its output matches ProductDetailsDescriber, so
 * change both together.
 */
public final class ProductDetailsFormatter extends Lambda implements Function1 {
    public static final ProductDetailsFormatter formatter = new ProductDetailsFormatter();

    public ProductDetailsFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        ProductDetails productDetails = (ProductDetails)it;
        return "productId: " + productDetails.getProductId() + " description: " + productDetails.getDescription() + " title: " + productDetails.getTitle();
    }
}
