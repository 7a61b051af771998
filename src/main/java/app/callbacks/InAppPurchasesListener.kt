package app.callbacks

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Kind 7: receives the in-app purchases, which are asked for after the subscriptions, and hands
 * both lists together to [onPurchasesRetrieved].
 */
class InAppPurchasesListener(
    private val billingResultSubs: BillingResult,
    private val onPurchasesRetrieved: (List<Purchase>) -> Any?,
    private val purchasesSubs: List<Purchase>,
    private val kind: Int
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        onPurchasesRetrieved(purchasesSubs + purchases)
    }
}
