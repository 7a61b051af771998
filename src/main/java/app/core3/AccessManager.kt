/*
 * Keeps the app's Pro access state as a singleton. start connects the BillingClient, fetches the
 * unlimited subscription's details, reads subscription purchases and rechecks a stored promo key.
 * updateLevel then picks the level and publishes it through accessLevel. Purchase results come in
 * through purchaseState and go to handleResult, which re-reads purchases and republishes. The
 * dialog methods lead into launchPurchaseFlow or validatePromoKey, and a key accepted later is
 * applied by onPromoKeyValid. start must set billingClient before any other billing call.
 */
package app.core3

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import camera.CameraActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import util.DialogBuilder
import util.Logger

/**
 * Pro access: a subscription bought in the store, or a promo key that the licence server accepts.
 * The level is FREE until one of them is confirmed at start or later.
 */
object AccessManager {
    private const val TAG = "PhotoFinishProServiceTyp"

    /** The product of the first subscription (monthly only), sold no more. */
    private const val PRODUCT_MONTHLY_OLD = "photofinishpro"

    /** The subscription sold now, with a monthly and a yearly offer. */
    private const val PRODUCT_UNLIMITED = "photofinishpro_unlimited"

    enum class AccessLevel { FREE, PHOTO_FINISH_PRO_SUBSCRIPTION_MONTHLY_OLD, PHOTO_FINISH_PRO_SUBSCRIPTION, PHOTO_FINISH_PRO_PROMO_KEY }

    enum class PromoKeyStatus { VALID, INVALID, CONNECTION_ERROR }

    /** The sports offered in onboarding, each with its button. */
    enum class Sport(val viewId: Int) {
        ATHLETICS(R.id.button_sport_athletics),
        FOOTBALL(R.id.button_sport_football),
        BASKETBALL(R.id.button_sport_basketball),
        HOCKEY(R.id.button_sport_hockey),
        RUGBY(R.id.button_sport_rugby),
        OTHER(R.id.button_sport_other)
    }

    /** How a purchase flow ended. */
    class Result(val billingResult: BillingResult, val purchases: List<Purchase>?)

    /**
     * Listeners receive the level on the UI thread each time updateLevel runs.
     */
    @JvmField
    val accessLevel = ListenerService<AccessLevel>()

    /**
     * Receives each purchase update the billing client reports, passed through
     * PurchaseResultHandler.
     */
    @JvmField
    val purchaseState = ListenerService<Result>()

    /**
     * Within this object only updateLevel assigns it. isFreeAccess reads it.
     */
    @JvmField
    var currentLevel = AccessLevel.FREE

    /**
     * Null until start's product query succeeds; the offers and prices are read from it.
     */
    @JvmField
    var proUnlimitedProductDetail: ProductDetails? = null

    @JvmStatic
    lateinit var billingClient: BillingClient

    /**
     * The subscription purchases last read. It stays empty when the store was unreachable at
     * start.
     */
    private var purchases: List<Purchase> = emptyList()
    private var promoKeyValid = false

    @JvmStatic
    fun isFreeAccess(): Boolean = currentLevel == AccessLevel.FREE

    /**
     * Index 0 is treated as the monthly offer and 1 as the yearly one. A missing product, offer
     * list or index gives null.
     */
    private fun offer(index: Int): ProductDetails.SubscriptionOfferDetails? =
        proUnlimitedProductDetail?.subscriptionOfferDetails?.getOrNull(index)

    /**
     * Maps each pricing phase with FormattedPriceMapper and keeps the first. Any missing link
     * gives an empty string, so the dialog shows no price instead of failing.
     */
    private fun price(index: Int): String =
        offer(index)?.pricingPhases?.pricingPhaseList?.map(FormattedPriceMapper.instance)?.firstOrNull()?.toString() ?: ""

    @JvmStatic
    fun getPrice(): String = price(0)

    @JvmStatic
    fun getYearlyPrice(): String = price(1)

    /** Connects to the store and finds the level from its purchases and the stored promo key. */
    fun start(activity: MainActivity) {
        // The purchases listener is attached before connecting, so flows launched later report to
        // purchaseState.
        billingClient = BillingClient.newBuilder(activity).setListener { billingResult, list ->
            PurchaseResultHandler { purchaseState.notifyListenersOnUiThread(it) }.invoke(Result(billingResult, list))
        }.enablePendingPurchases().build()
        // The store steps share one try block. If one fails, the later store steps are skipped,
        // but the promo key check and updateLevel still run.
        activity.scope.launch {
            try {
                // Suspends until BillingConnectionListener resumes the continuation with the
                // connection outcome.
                suspendCancellableCoroutine<Unit> { billingClient.startConnection(BillingConnectionListener(billingClient, it)) }
                proUnlimitedProductDetail = suspendCancellableCoroutine { continuation ->
                    val product = QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_UNLIMITED)
                        .setProductType(BillingClient.ProductType.SUBS).build()
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build(),
                        ProductDetailsListener(continuation))
                }
                // Only subscriptions are queried, so in-app products never raise the level here.
                purchases = queryPurchases()
            } catch (e: Exception) {
                Logger.info(TAG, "store not reachable: $e")
            }
            // A null result (no stored key) and a connection error both count as not valid.
            promoKeyValid = validateStoredPromoKeyIfNecessary(activity) == PromoKeyStatus.VALID
            updateLevel()
        }
    }

    private suspend fun queryPurchases(): List<Purchase> = suspendCancellableCoroutine { continuation ->
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            SuccessCallbackDispatcher(1, UnacknowledgedPurchaseHandler(billingClient, continuation)))
    }

    private fun updateLevel() {
        val products = purchases.flatMap { it.products }
        // The subscriptions are checked before the key. Example: products [photofinishpro]
        // together with a valid key give PHOTO_FINISH_PRO_SUBSCRIPTION_MONTHLY_OLD.
        currentLevel = when {
            PRODUCT_UNLIMITED in products -> AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION
            PRODUCT_MONTHLY_OLD in products -> AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION_MONTHLY_OLD
            promoKeyValid -> AccessLevel.PHOTO_FINISH_PRO_PROMO_KEY
            else -> AccessLevel.FREE
        }
        Logger.info(TAG, "access level: $currentLevel")
        accessLevel.notifyListenersOnUiThread(currentLevel)
    }

    /** A purchase flow ended with a purchase: the purchases are read (and acknowledged) again. */
    @JvmStatic
    fun handleResult(result: Result) {
        // A flow that failed or was cancelled, or that reported no purchase list, leaves the level
        // as it is.
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK || result.purchases == null) return
        // This scope belongs to no activity, so the re-query goes on even if the screen that
        // launched the flow closes.
        CoroutineScope(Dispatchers.Main).launch {
            purchases = queryPurchases()
            updateLevel()
        }
    }

    fun startPurchase(activity: MainActivity, productDetails: ProductDetails?) = requestAccess(activity, productDetails)

    /** Offers Pro: the subscription's monthly and yearly offers, or a promo key. */
    fun requestAccess(activity: Activity, productDetails: ProductDetails?) {
        // Callers must pass a CameraActivity, which the listeners and the key dialog need.
        val cameraActivity = activity as CameraActivity
        val alert = DialogBuilder(activity).setLayout(R.layout.alert_get_pro).build()
        val monthly = offer(0)
        val yearly = offer(1)
        // Without a monthly offer the store-unavailable text is used. The price placeholders are
        // replaced either way, with empty strings when no price is known.
        alert.findViewById<TextView>(R.id.textOffer)!!.text = activity.getString(
            if (monthly == null) R.string.store_unavailable else R.string.pro_offer
        ).replace("[price]", getPrice()).replace("[price_yearly]", getYearlyPrice())
        alert.findViewById<Button>(R.id.buttonMonthly)!!.apply {
            visibility = if (monthly == null) View.GONE else View.VISIBLE
            if (monthly != null) setOnClickListener(SubscriptionOfferClickListener(cameraActivity, monthly, alert, 0))
        }
        alert.findViewById<Button>(R.id.buttonYearly)!!.apply {
            visibility = if (yearly == null) View.GONE else View.VISIBLE
            if (yearly != null) setOnClickListener(SubscriptionOfferClickListener(cameraActivity, yearly, alert, 1))
        }
        alert.findViewById<Button>(R.id.buttonPromoCode)!!.setOnClickListener {
            alert.dismiss()
            openRedeemKeyDialog(cameraActivity)
        }
        // Closes the dialog as soon as any Pro level is published, for example after a purchase or
        // an accepted key.
        val closeOnPro: (AccessLevel) -> Unit = { if (it != AccessLevel.FREE) alert.dismiss() }
        accessLevel.addListener(cameraActivity, closeOnPro)
        alert.setOnDismissListener(DialogDismissListener(0, cameraActivity, closeOnPro))
    }

    /** Asks for a promo key; its button validates the key with the licence server. */
    fun openRedeemKeyDialog(activity: CameraActivity) {
        val alert = DialogBuilder(activity).setLayout(R.layout.alert_redeem_key).build()
        alert.findViewById<Button>(R.id.buttonRedeem)!!.setOnClickListener(ActionClickListener(alert, activity, Ref.ObjectRef<DialogBuilder>(), 0))
    }

    /** A message about a Pro feature, with a button to get Pro. */
    fun showMessage(activity: Activity, message: String) {
        val alert = DialogBuilder(activity).setMessage(message)
            .setPositiveButton(activity.getString(R.string.get_pro_no_dots), null).show()
        // The listener is set after show and replaces the default, so a click runs ClickDispatcher
        // without the dialog dismissing itself first.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ClickDispatcher(0, activity, alert))
    }

    @JvmStatic
    fun launchPurchaseFlow(activity: CameraActivity, productDetails: ProductDetails, offerDetails: ProductDetails.SubscriptionOfferDetails) {
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
            .setOfferToken(offerDetails.offerToken).build()
        // The offer token chooses monthly or yearly within the same product. The outcome arrives
        // through the listener set in start.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
    }

    /** Asks the licence server whether the key is valid for this device. */
    @JvmStatic
    fun validatePromoKey(androidId: String, key: String, activity: CameraActivity,
                         onResult: (Boolean, String, Boolean) -> Any?, onConnectionError: () -> Any?) {
        FirebaseFunctions.getInstance().getHttpsCallable("validatePromoKey").call(mapOf("androidId" to androidId, "key" to key))
            .addOnSuccessListener(activity) {
                val data = it.data as Map<*, *>
                // Only values equal to true count, so a missing valid or alreadyUsed entry reads
                // as false.
                onResult(data["valid"] == true, key, data["alreadyUsed"] == true)
            }
            .addOnFailureListener(activity) { onConnectionError() }
    }

    /** A promo key stored by an earlier start is checked again; without one, nothing is asked. */
    suspend fun validateStoredPromoKeyIfNecessary(activity: CameraActivity): PromoKeyStatus? {
        // The key is kept in the Settings preferences under promoKey. With none stored, null is
        // returned and the server is not asked.
        val key = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("promoKey", null) ?: return null
        val androidId = android.provider.Settings.Secure.getString(activity.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""
        // PromoKeyValidationCallback and ConnectionErrorCallback resume the continuation with the
        // status.
        return suspendCancellableCoroutine { continuation ->
            validatePromoKey(androidId, key, activity, PromoKeyValidationCallback(continuation, activity), ConnectionErrorCallback(continuation))
        }
    }

    /** A key the licence server accepted counts from now on. */
    fun onPromoKeyValid() {
        // Sets the key flag without re-reading purchases. A subscription still outranks the key in
        // updateLevel.
        promoKeyValid = true
        updateLevel()
    }
}
