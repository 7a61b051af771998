package app.core3;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Builds "products: " followed by the purchase's product list formatted with ", ". Gives the same
 * output as PurchaseProductsLabel.
 */
public final class PurchaseProductsText extends fa.i_2 implements ea.l_2 {
    public static final PurchaseProductsText instance =
            new PurchaseProductsText();

    public PurchaseProductsText() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        Purchase purchase = (Purchase) o;

        List<String> products = purchase.c();

        return "products: " + u9.t_2.x1(
                products,
                ", ",
                null,
                null,
                null,
                62
        );
    }
}
