/*
 * Dialog button handler for the main activity that routes each click by a type code. The codes
 * cover cancelling a subscription (0 and 4), starting a purchase (1 to 3), requesting permissions
 * (5) and checking the app version before starting (6). Any other code, including the 7 used by
 * NoPermissionDialogLambda, finishes the activity.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.R;

import app.callbacks.ResultCallbackDispatcher;

import app.core3.AccessManager;
import app.core3.PermissionService;
import app.core3.SuccessCallbackDispatcher;
import app.core3.VersionCheckCallback;

import app.firebase.FirebaseHolder;

import kotlin.text.StringsKt;

import util.DialogBuilder;
import util.FeatureFlags;

public final class MainDialogClickListener implements android.content.DialogInterface.OnClickListener {
       public final int type;
       public final MainActivity activity;
@Override
public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        switch(this.type) {
            case 0 :
                // The old monthly subscription gets a price warning before cancelling.
                if (AccessManager.currentLevel == AccessManager.AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION_MONTHLY_OLD) {
                    DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
                    dialogBuilder.setTitle(mainActivity.getString(R.string.warning));
                    String message = mainActivity.getString(R.string.cancel_subscription_warning);
                    // The placeholder [price] in the warning text is replaced, case-sensitively,
                    // by the current price from AccessManager.
                    dialogBuilder.setMessage(StringsKt.replace(message, "[price]", AccessManager.getPrice(), false));
                    // Confirming leads to type 4, which opens the subscription page; keeping uses
                    // a DialogButtonListener of type 2, which takes no action.
                    dialogBuilder.setPositiveButton(mainActivity.getString(R.string.cancel_subscription_2), new MainDialogClickListener(mainActivity, 4));
                    dialogBuilder.setNegativeButton(mainActivity.getString(R.string.keep_subscription), new DialogButtonListener(2));
                    dialogBuilder.show();
                } else {
                    // Other access levels skip the warning, and the activity finishes right after
                    // the Google Play subscription page is launched.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=photofinishpro&package=com.bralator.photofinish")));
                    mainActivity.finish();
                }
                break;
            case 1 :
                // Types 1, 2 and 3 start a purchase in the same way, passing null as the second
                // argument.
                AccessManager.INSTANCE.startPurchase(mainActivity, null);
                break;
            case 2 :
                AccessManager.INSTANCE.startPurchase(mainActivity, null);
                break;
            case 3 :
                AccessManager.INSTANCE.startPurchase(mainActivity, null);
                break;
            case 4 :
                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=photofinishpro&package=com.bralator.photofinish")));
                mainActivity.finish();
                break;
            case 5 :
                PermissionService service = mainActivity.permissionService;
                // A denial shows the NoPermissionDialogLambda note, while the grant callback only
                // returns Unit.
                NoPermissionDialogLambda onDenied = new NoPermissionDialogLambda(mainActivity, service);
                service.requestPermissions(ReturnUnitLambda.INSTANCE, onDenied);
                break;
            case 6 :
                // The flag skips the remote check and starts the app at once.
                if (FeatureFlags.skipVersionCheck) {
                    mainActivity.startApp();
                } else {
                    FirebaseFirestore firestore = FirebaseHolder.firestore;
                    // Reads every document of the info collection; success goes to
                    // VersionCheckCallback, and failure goes to a ResultCallbackDispatcher of type
                    // 20.
                    Task versionQuery = firestore.collection("info").get();
                    VersionCheckCallback versionCheck = new VersionCheckCallback(mainActivity);
                    // Only the success listener is bound to the activity, so Tasks drops it when
                    // the activity stops; the failure listener has no such binding.
                    versionQuery.addOnSuccessListener(mainActivity, new SuccessCallbackDispatcher(0, versionCheck)).addOnFailureListener(new ResultCallbackDispatcher(mainActivity, 20));
                }
                break;
            default:
                mainActivity.finish();
        }
    }

    public MainDialogClickListener(MainActivity mainActivity, int type) {
        super();
        this.type = type;
        this.activity = mainActivity;
    }
}
