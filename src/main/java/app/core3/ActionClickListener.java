/*
 * Handles clicks for several unrelated buttons in one class. The int action picks a branch in
 * onClick, and the three Object fields hold the values that branch needs, cast to a different type
 * in each branch. Action 0 checks a promo key behind a progress dialog, 1 hands a session delete
 * to CameraActivity, 2 records onboarding answers and opens the main screen, 3 turns a stored flag
 * off, and 4 closes an input dialog. Any other value selects a device in the configuration list. A
 * listener built with values that do not match its action fails with a ClassCastException on
 * click.
 */
package app.core3;

import android.content.Context;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.R;
import com.bralator.photofinish.service.SessionData;
import com.bralator.photofinish.view.onboarding.HearAboutUsFragment;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;
import camera.CameraActivity;
import app.adapter.SessionListAdapter;
import app.adapter.SessionDeleteAction;
import app.common.DeviceUtils;
import util.DialogBuilder;
import app.dialog.DialogButtonListener;
import util.LoggerKt;
import app.model.ConnectedDevice;
import actions.HearAboutOption;
import app.state.OnboardingState;
import app.sync.DeviceSelection;
import kotlin.jvm.internal.Ref;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. Values 0 to 4 have their own branch, and every other value, negatives
     * included, runs the default branch.
     */
    public final int action;
    /**
     * The meaning and type of first, second and third change per action, so each branch casts them
     * back; the Intrinsics checks that follow throw if a captured value is null.
     */
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * General constructor, which stores its arguments in the order given; the two fixed-action
     * constructors below place theirs differently.
     */
    public ActionClickListener(Object first, Object second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                AlertDialog alert = (AlertDialog) this.first;
                final CameraActivity activity = (CameraActivity) this.second;
                // builder is a Kotlin Ref shared with the code that created this listener, so the
                // DialogBuilder stored into it below is visible there too.
                final Ref.ObjectRef builder = (Ref.ObjectRef) this.third;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alert, "$redeemKeyAlert");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(builder, "$builder");

                View keyView = alert.findViewById(R.id.KeyEditField);
                // Throws a NullPointerException if the alert holds no view with this id, so the
                // text read below never comes from a null view.
                kotlin.jvm.internal.Intrinsics.checkNotNull(keyView);
                final String key = ((TextView) keyView).getText().toString();

                String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(androidId, "getString(\n             \u2026.ANDROID_ID\n            )");

                Log.d("promokey", "android_id: " + androidId);
                // With an empty Android ID only an error dialog is shown: the redeem alert stays
                // open and the key is not sent for validation.
                if (kotlin.jvm.internal.Intrinsics.areEqual(androidId, "")) {
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    String message = activity.getString(R.string.error_try_again);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogButtonListener(9));
                    dialogBuilder.show();
                } else {
                    // validate the entered key while a progress dialog is shown
                    try {
                        // Any exception from dismissing the redeem alert is ignored, so validation
                        // still starts.
                        alert.dismiss();
                    } catch (Exception e) {
                    }

                    builder.element = new DialogBuilder(activity);

                    ProgressBar bar = new ProgressBar(activity);
                    ((DialogBuilder) builder.element).setView(bar);

                    String validatingMessage = activity.getString(R.string.validating_key);
                    ((DialogBuilder) builder.element).setMessage(validatingMessage);

                    // Held in a Ref so the dismiss listener and both validation callbacks reach
                    // the same progress dialog.
                    final Ref.ObjectRef validatingAlert = new Ref.ObjectRef<>();
                    Dialog progressAlert = ((DialogBuilder) builder.element).create();
                    validatingAlert.element = progressAlert;

                    // A tap outside the progress dialog does not close it while the key is being
                    // checked.
                    progressAlert.setCanceledOnTouchOutside(false);
                    ((AlertDialog) validatingAlert.element).show();

                    // One flag object goes to the dismiss listener and to both callbacks, so a
                    // value set by one of them is seen by the others.
                    final Ref.BooleanRef isOnDismissCalled = new Ref.BooleanRef();

                    //DISMISS listener
                    ((AlertDialog) validatingAlert.element)
                            .setOnDismissListener(new DialogDismissListener(1, isOnDismissCalled, validatingAlert));

                    LoggerKt.log("promokeytyp", " PhotoFinishProService.validatePromoKey");

                    // The outcome comes back only through the two callbacks; this branch does
                    // nothing further after the call.
                    AccessManager.validatePromoKey(androidId, key, activity,
                            new PromoKeyValidCallback(isOnDismissCalled, validatingAlert, activity, key),
                            new PromoKeyErrorCallback(isOnDismissCalled, validatingAlert, activity));
                }
                return;
            }

            case 1: {
                SessionListAdapter.ViewHolder viewHolder = (SessionListAdapter.ViewHolder) this.first;
                SessionListAdapter adapter = (SessionListAdapter) this.second;
                SessionData session = (SessionData) this.third;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "$viewHolder");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(adapter, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(session, "$session");

                // The position is logged first. The delete itself is not done here but handed, as
                // a SessionDeleteAction, to CameraActivity.runOnceForView together with the
                // adapter's root view.
                LoggerKt.log("prokeldeletetyp", "delete, viewHolder.absoluteAdapterPosition: " + viewHolder.getAbsoluteAdapterPosition());
                View itemView = adapter.rootView;
                SessionDeleteAction deleteAction = new SessionDeleteAction(adapter, session, viewHolder);
                CameraActivity.runOnceForView(adapter.activity, itemView, deleteAction);
                return;
            }

            case 2: {
                HearAboutUsFragment fragment = (HearAboutUsFragment) this.first;
                FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.second;
                HearAboutOption hearAboutUs = (HearAboutOption) this.third;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(firebaseAnalytics, "$firebaseAnalytics");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hearAboutUs, "$hearAboutUs");

                // count the answers in Firestore and log them to Analytics
                boolean isTestDevice = DeviceUtils.isTestDevice(fragment.requireContext());
                // Test devices skip both the Firestore counters and the Analytics events; the
                // preference flag and the screen change below still happen for them.
                if (!isTestDevice) {
                    DocumentReference sportsDoc = FirebaseFirestore.getInstance().collection("dev-info").document("sports");
                    String sport = OnboardingState.preferredSport.name();
                    // FieldValue.increment adds 1 on the server to the field named after the
                    // sport's enum constant, so answers from different devices do not overwrite
                    // each other. The update is not awaited, and Firestore rejects an update if
                    // the document does not exist.
                    sportsDoc.update(sport, FieldValue.increment(1L));
                    Bundle bundle = new Bundle();
                    bundle.putString("preferred_sport", OnboardingState.preferredSport.name());
                    firebaseAnalytics.logEvent("sport_preference", bundle);
                }
                // The same test-device condition is checked again for the second counter.
                if (!DeviceUtils.isTestDevice(fragment.requireContext())) {
                    DocumentReference hearAboutUsDoc = FirebaseFirestore.getInstance().collection("dev-info").document("hear-about-us");
                    String option = hearAboutUs.name();
                    hearAboutUsDoc.update(option, FieldValue.increment(1L));
                    Bundle bundle = new Bundle();
                    bundle.putString("hear_about_us", hearAboutUs.name());
                    firebaseAnalytics.logEvent("hear_about_us_from", bundle);
                }
                SharedPreferences sharedPreferences = fragment.requireContext().getSharedPreferences("", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    // commit() writes synchronously, so the flag is stored before the main screen
                    // is shown; its boolean result is not checked.
                    sharedPreferences.edit().putBoolean("onboardingProgress", true).commit();
                }
                ((MainActivity) fragment.requireActivity()).showMainScreen();
                return;
            }

            case 3: {
                SharedPreferences pref = (SharedPreferences) this.second;
                AlertDialog alertDialog = (AlertDialog) this.first;
                String warningKey = (String) this.third;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pref, "$pref");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alertDialog, "$alert");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(warningKey, "$createWarningDialogKey");

                // Stores false under the caller's key and commits it synchronously before the
                // dialog is dismissed.
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean(warningKey, false);
                edit.commit();
                alertDialog.dismiss();
                return;
            }

            case 4: {
                InputMethodManager manager = (InputMethodManager) this.second;
                View textInputName = (TextInputEditText) this.third;
                AlertDialog inputDialog = (AlertDialog) this.first;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(manager, "$imm");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textInputName, "$textInputName");

                // The keyboard is hidden through the input field's window token before the dialog
                // is dismissed, while the field is still attached to a window.
                manager.hideSoftInputFromWindow(textInputName.getWindowToken(), 0);
                inputDialog.dismiss();
                return;
            }

            default: {
                ConfigurationActivity.DeviceAdapter deviceAdapter = (ConfigurationActivity.DeviceAdapter) this.first;
                RecyclerView.ViewHolder deviceViewHolder = (ConfigurationActivity.DeviceAdapter.ViewHolder) this.second;
                ConfigurationActivity configurationActivity = (ConfigurationActivity) this.third;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceAdapter, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceViewHolder, "$viewHolder");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configurationActivity, "this$1");

                // position 0 is this device, the rest are the connected devices
                ConnectedDevice device;
                // For example, position 0 selects this device and position 3 selects
                // connectedDevices[2].
                if (deviceViewHolder.getAbsoluteAdapterPosition() == 0) {
                    device = ConnectedDevice.thisDevice;
                    if (device == null) {
                        // An unset thisDevice throws UninitializedPropertyAccessException, the
                        // exception Kotlin uses when a lateinit property is read before it is set.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("thisDevice");
                        throw null;
                    }
                } else {
                    Object o = configurationActivity.connectedDevices.get(deviceViewHolder.getAbsoluteAdapterPosition() - 1);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(o, "connectedDevices[viewHol\u2026oluteAdapterPosition - 1]");
                    device = (ConnectedDevice) o;
                }
                // The choice is kept on the adapter and, by id, in DeviceSelection before the list
                // is redrawn.
                deviceAdapter.selectedDevice = device;
                DeviceSelection.INSTANCE.select(device.id);
                // Every row is rebound, so the row that was selected before is redrawn as well.
                deviceAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Fixed to action 3. pref goes into second and the alert into first, not in parameter order.
     */
    public ActionClickListener(SharedPreferences pref, AlertDialog alert, String warningKey) {
        this.action = 3;
        this.second = pref;
        this.first = alert;
        this.third = warningKey;
    }

    /**
     * Fixed to action 4: the alert is stored in first, the manager in second and the input field
     * in third.
     */
    public ActionClickListener(InputMethodManager imm, TextInputEditText textInputName, AlertDialog alert) {
        this.action = 4;
        this.second = imm;
        this.third = textInputName;
        this.first = alert;
    }
}
