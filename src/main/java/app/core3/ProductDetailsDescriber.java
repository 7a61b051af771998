/*
 * A stateless function, shared through the static instance, that ProductDetailsListener passes to
 * joinToString to render each product when logging.
 */
package app.core3;

import com.android.billingclient.api.ProductDetails;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Builds a one-line log text for a ProductDetails.
 */
public final class ProductDetailsDescriber extends Lambda implements Function1 {
    public static final ProductDetailsDescriber instance = new ProductDetailsDescriber();

    public ProductDetailsDescriber() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        ProductDetails productDetails = (ProductDetails)it;
        // Null fields appear as the text null through string concatenation instead of failing.
        return "productId: " + productDetails.getProductId() + " description: " + productDetails.getDescription() + " title: " + productDetails.getTitle();
    }
}
