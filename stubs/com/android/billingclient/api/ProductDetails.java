package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in (see BillingClient): a product of the store. The stand-in store lists none, so the app
 * only ever holds these from its callers' types.
 */
public abstract class ProductDetails {
    public abstract String getProductId();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract static class SubscriptionOfferDetails {
        public abstract String getOfferToken();

        public abstract PricingPhases getPricingPhases();
    }

    public abstract static class PricingPhases {
        public abstract List<PricingPhase> getPricingPhaseList();
    }

    public abstract static class PricingPhase {
        public abstract String getFormattedPrice();
    }
}
