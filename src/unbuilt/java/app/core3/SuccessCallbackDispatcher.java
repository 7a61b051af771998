package app.core3;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bralator.photofinish.view.connection.JoinSessionActivity;
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity;

import java.util.List;

import app.ble.BleSyncActivity;
import app.ble.BluetoothSyncService;
import app.ble.MultiSessionActivity;
import app.callbacks.CallbackDispatcher;
import app.log.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Has two roles. As OnSuccessListener it forwards the result to callback. As a2.g_2 it receives
 * the subscription purchases and then queries "inapp" purchases.
 */
public final class SuccessCallbackDispatcher implements OnSuccessListener, a2.g_2 {
    public final int type;
    public final Function1 callback;

    public SuccessCallbackDispatcher(int type, Function1 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void a(BillingResult billingResultSUBS, List purchasesSUBS) {
        AccessManager accessManager = AccessManager.INSTANCE;
        Function1 onPurchasesRetrieved = this.callback;
        Intrinsics.f(onPurchasesRetrieved, "$onPurchasesRetrieved");
        Intrinsics.f(billingResultSUBS, "billingResultSUBS");
        Intrinsics.f(purchasesSUBS, "purchasesSUBS");
        String prefix = "queryPurchases: got billingResultSUBS: ";
        String joined = u9.t_2.x1((Iterable)purchasesSUBS, null, null, null, PurchaseProductsText.instance, 31);
        Logger.info("PhotoFinishProServiceTyp", prefix + joined);
        AccessManager accessManager_1 = AccessManager.INSTANCE;
        a2.c_2 billingClient = AccessManager.getBillingClient();
        a2.i_2.a_2 paramsBuilder = new a2.i_2.a_2();
        // The "inapp" query starts only after the subscription result arrives, so the two queries
        // never run at the same time.
        paramsBuilder.a = "inapp";
        a2.i_2 params = new a2.i_2(paramsBuilder);
        CallbackDispatcher listener = new CallbackDispatcher(billingResultSUBS, onPurchasesRetrieved, purchasesSUBS, 7);
        billingClient.W(params, listener);
    }

    /**
     * Every type passes it to callback unchanged. Type 2 has no case of its own and falls to the
     * default branch.
     */
    @Override
    public final void onSuccess(Object it) {
        // the static field reads only make sure the owning classes are loaded
        switch (this.type) {
            case 0:
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 1:
                AccessManager accessmanager_1 = AccessManager.INSTANCE;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 3:
                int n = BluetoothSyncService.DEFAULT_VALUE;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 4:
                n = BleSyncActivity.NO_VALUE;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 5:
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 6:
                n = JoinSessionActivity.DEFAULT_VALUE;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            case 7:
                n = MultiSessionActivity.DEFAULT_FLAG;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
                break;
            default:
                n = OngoingSessionActivity.DEFAULT_VALUE;
                Intrinsics.f(this.callback, "$tmp0");
                this.callback.invoke(it);
        }

    }
}
