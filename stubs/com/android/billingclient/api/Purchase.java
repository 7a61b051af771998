package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in (see BillingClient): one product the account owns. */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final String product;
    private final String purchaseToken;
    boolean acknowledged;

    public Purchase(String productType, String product, String purchaseToken) {
        this.productType = productType;
        this.product = product;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Always PURCHASED here, unlike the real Purchase, whose state can be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
