/*
 * A click listener for the subscription-offer dialog that starts a purchase of
 * AccessManager.proUnlimitedProductDetail with the stored offer and then cancels the dialog.
 */
package app.core3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;

import camera.CameraActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionOfferClickListener implements View.OnClickListener {
    public final int index;
    public final CameraActivity activity;
    public final ProductDetails.SubscriptionOfferDetails offerDetails;
    public final AlertDialog dialog;

    public SubscriptionOfferClickListener(CameraActivity activity, ProductDetails.SubscriptionOfferDetails offerDetails, AlertDialog dialog, int index) {
        this.index = index;
        this.activity = activity;
        this.offerDetails = offerDetails;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int index = this.index;
        AlertDialog alert = this.dialog;
        ProductDetails.SubscriptionOfferDetails offerDetails = this.offerDetails;
        CameraActivity cameraActivity = this.activity;
        // Index 0 uses the monthly-offer name in its checks and any other index the yearly one,
        // but both branches act alike: null-check the captured values, launch the purchase flow
        // with this listener's offerDetails, cancel the alert. The offer bought thus depends on
        // offerDetails, not on index.
        switch (index) {
            case 0:
                Intrinsics.checkNotNullParameter(cameraActivity, "$activity");
                Intrinsics.checkNotNullParameter(offerDetails, "$proMonthlySubscriptionOfferDetails");
                Intrinsics.checkNotNullParameter(alert, "$alert");
                ProductDetails proUnlimitedProductDetail = AccessManager.proUnlimitedProductDetail;
                // Throws NullPointerException if the product details are not yet loaded into
                // AccessManager; then no purchase flow starts and the dialog stays open.
                Intrinsics.checkNotNull(proUnlimitedProductDetail);
                AccessManager.launchPurchaseFlow(cameraActivity, proUnlimitedProductDetail, offerDetails);
                alert.cancel();
                break;
            default:
                Intrinsics.checkNotNullParameter(cameraActivity, "$activity");
                Intrinsics.checkNotNullParameter(offerDetails, "$proYearlySubscriptionOfferDetails");
                Intrinsics.checkNotNullParameter(alert, "$alert");
                ProductDetails productDetails = AccessManager.proUnlimitedProductDetail;
                Intrinsics.checkNotNull(productDetails);
                AccessManager.launchPurchaseFlow(cameraActivity, productDetails, offerDetails);
                alert.cancel();
        }

    }
}
