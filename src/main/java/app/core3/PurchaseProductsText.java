/*
 * Formats a purchase's product ids as one line of text, through one shared Kotlin function
 * instance.
 */
package app.core3;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Builds "products: " followed by the purchase's product list formatted with ", ".
 */
public final class PurchaseProductsText extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final PurchaseProductsText instance =
            new PurchaseProductsText();

    public PurchaseProductsText() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Purchase purchase = (Purchase) o;

        List<String> products = purchase.getProducts();

        // A limit of -1 means no truncation, so the "..." marker is never used. For example,
        // products a and b give "products: a, b", and an empty list gives "products: ".
        return "products: " + kotlin.collections.CollectionsKt.joinToString(
                products,
                ", ",
                "",
                "",
                -1, "...", null
        );
    }
}
