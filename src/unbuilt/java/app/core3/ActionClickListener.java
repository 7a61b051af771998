package app.core3;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.R;
import com.bralator.photofinish.service.SessionData;
import com.bralator.photofinish.view.onboarding.HearAboutUsFragment;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;
import camera.CameraActivity;
import app.adapter.AthleteDeviceListAdapter;
import app.adapter.SessionDeleteAction;
import app.common.DeviceUtils;
import app.common.DialogBuilder;
import app.dialog.DialogButtonListener;
import app.log.LoggerKt;
import app.model.ConnectedDevice;
import app.onboarding.HearAboutUsOption;
import app.state.OnboardingState;
import app.sync.DeviceSelection;

/**
 * One click handler whose behavior is chosen by action. first, second and third hold different
 * types for each action and are cast inside each case, so a wrong type fails only when the view is
 * clicked.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * Callers picking action 0, 1, 2 or any other value must pass the objects in the order that
     * the matching case casts them.
     */
    public ActionClickListener(Object obj, Object obj2, Object obj3, int i2) {
        this.action = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                androidx.appcompat.app.b_2 alert = (androidx.appcompat.app.b_2) this.first;
                final CameraActivity activity = (CameraActivity) this.second;
                final fa.x builder = (fa.x) this.third;
                fa.h_2.f(alert, "$redeemKeyAlert");
                fa.h_2.f(activity, "$activity");
                fa.h_2.f(builder, "$builder");

                // The redeem alert must contain KeyEditField, and its text is the key sent for
                // validation.
                View keyView = alert.findViewById(R.id.KeyEditField);
                fa.h_2.c(keyView);
                final String key = ((TextView) keyView).getText().toString();

                String _k = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                fa.h_2.e(_k, "getString(\n             \u2026.ANDROID_ID\n            )");

                Log.d("promokey", "android_id: " + _k);
                // With an empty ANDROID_ID no validation is attempted. Only an error dialog is
                // shown, and the redeem alert stays open.
                if (fa.h_2.a(_k, "")) {
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    String string_ = activity.getString(R.string.error_try_again);
                    dialogBuilder.a.g = string_;
                    dialogBuilder.g(activity.getString(R.string.ok), new DialogButtonListener(9));
                    dialogBuilder.b();
                } else {
                    // validate the entered key while a progress dialog is shown
                    try {
                        // A failed dismiss of the redeem alert is ignored, so the progress dialog
                        // and validation still go ahead.
                        alert.dismiss();
                    } catch (Exception e) {
                    }

                    // The progress builder is stored back into the shared holder, replacing what
                    // it held before.
                    builder.a = new DialogBuilder(activity);

                    ProgressBar bar = new ProgressBar(activity);
                    ((DialogBuilder) builder.a).k(bar);

                    String string = activity.getString(R.string.validating_key);
                    ((DialogBuilder) builder.a).a.g = string;

                    final fa.x alert_ = new fa.x<>();
                    Dialog alert__ = ((DialogBuilder) builder.a).a();
                    alert_.a = alert__;

                    // Touching outside does not close the progress dialog.
                    alert__.setCanceledOnTouchOutside(false);
                    ((androidx.appcompat.app.b_2) alert_.a).show();

                    // The dismiss listener and both callbacks get the same flag and the same
                    // dialog holder, so all three act on one state.
                    final fa.u_2 isOnDismissCalled = new fa.u_2();

                    //DISMISS listener
                    ((androidx.appcompat.app.b_2) alert_.a)
                            .setOnDismissListener(new DismissListener(1, isOnDismissCalled, alert_));

                    LoggerKt.log("promokeytyp", " PhotoFinishProService.validatePromoKey");

                    // The device ID goes with the key, and the result comes back through the
                    // valid-key or error callback.
                    PhotoFinishProService.validatePromoKey(_k, key, activity,
                            new PromoKeyValidCallback(isOnDismissCalled, alert_, activity, key),
                            new PromoKeyErrorCallback(isOnDismissCalled, alert_, activity));
                }
                return;
            }

            case 1: {
                AthleteDeviceListAdapter.ViewHolder viewHolder = (AthleteDeviceListAdapter.ViewHolder) this.first;
                AthleteDeviceListAdapter adapter = (AthleteDeviceListAdapter) this.second;
                SessionData session = (SessionData) this.third;

                fa.h_2.f(viewHolder, "$viewHolder");
                fa.h_2.f(adapter, "this$0");
                fa.h_2.f(session, "$session");

                // The logged position is used for diagnostics only. The deletion itself is handed
                // to runOnceForView with the adapter's root view instead of running here.
                LoggerKt.log("prokeldeletetyp", "delete, viewHolder.absoluteAdapterPosition: " + viewHolder.getAbsoluteAdapterPosition());
                View itemView = adapter.rootView;
                SessionDeleteAction deleteAction = new SessionDeleteAction(adapter, session, viewHolder);
                CameraActivity.runOnceForView(adapter.activity, itemView, deleteAction);
                return;
            }

            case 2: {
                HearAboutUsFragment fragment = (HearAboutUsFragment) this.first;
                FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) this.second;
                HearAboutUsOption hearAboutUs = (HearAboutUsOption) this.third;
                fa.h_2.f(fragment, "this$0");
                fa.h_2.f(firebaseAnalytics, "$firebaseAnalytics");
                fa.h_2.f(hearAboutUs, "$hearAboutUs");

                // count the answers in Firestore and log them to Analytics
                boolean isTestDevice = DeviceUtils.isTestDevice(fragment.Y());
                if (!isTestDevice) {
                    com.google.firebase.firestore.a_2 sportsDoc = FirebaseFirestore.b().a("dev-info").f("sports");
                    String sport = androidx.activity.b_2.B(OnboardingState.preferredSport);
                    // The field is named after the preferred sport, so each sport keeps its own
                    // entry in the dev-info/sports document.
                    sportsDoc.f(new t6.k_2.d_2(1L), sport);
                    Bundle bundle = new Bundle();
                    bundle.putString("preferred_sport", androidx.activity.b_2.B(OnboardingState.preferredSport));
                    firebaseAnalytics.logEvent("sport_preference", bundle);
                }
                if (!DeviceUtils.isTestDevice(fragment.Y())) {
                    com.google.firebase.firestore.a_2 hearAboutUsDoc = FirebaseFirestore.b().a("dev-info").f("hear-about-us");
                    String option = hearAboutUs.name();
                    hearAboutUsDoc.f(new t6.k_2.d_2(1L), option);
                    Bundle bundle = new Bundle();
                    bundle.putString("hear_about_us", hearAboutUs.name());
                    firebaseAnalytics.logEvent("hear_about_us_from", bundle);
                }
                // commit writes synchronously, so the flag is stored before the main screen is
                // shown. A null preferences object just skips the save.
                SharedPreferences sharedPreferences = fragment.Y().getSharedPreferences("", 0);
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putBoolean("onboardingProgress", true).commit();
                }
                ((MainActivity) fragment.W()).showMainScreen();
                return;
            }

            case 3: {
                SharedPreferences pref = (SharedPreferences) this.second;
                androidx.appcompat.app.b_2 alertDialog = (androidx.appcompat.app.b_2) this.first;
                String warningKey = (String) this.third;

                fa.h_2.f(pref, "$pref");
                fa.h_2.f(alertDialog, "$alert");
                fa.h_2.f(warningKey, "$createWarningDialogKey");

                // Writes false under the warning key with commit, which blocks until it is stored,
                // then closes the alert.
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean(warningKey, false);
                edit.commit();
                alertDialog.dismiss();
                return;
            }

            case 4: {
                InputMethodManager manager = (InputMethodManager) this.second;
                View textInputName = (TextInputEditText) this.third;
                androidx.appcompat.app.b_2 inputDialog = (androidx.appcompat.app.b_2) this.first;

                fa.h_2.f(manager, "$imm");
                fa.h_2.f(textInputName, "$textInputName");

                // The window token comes from the text field, so the keyboard is hidden before the
                // dialog holding that field is dismissed.
                manager.hideSoftInputFromWindow(textInputName.getWindowToken(), 0);
                inputDialog.dismiss();
                return;
            }

            default: {
                ConfigurationActivity.DeviceAdapter deviceAdapter = (ConfigurationActivity.DeviceAdapter) this.first;
                RecyclerView.ViewHolder deviceViewHolder = (ConfigurationActivity.DeviceAdapter.ViewHolder) this.second;
                ConfigurationActivity configurationActivity = (ConfigurationActivity) this.third;

                fa.h_2.f(deviceAdapter, "this$0");
                fa.h_2.f(deviceViewHolder, "$viewHolder");
                fa.h_2.f(configurationActivity, "this$1");

                // position 0 is this device, the rest are the connected devices
                ConnectedDevice device;
                // Example: position 0 selects thisDevice, and position 3 selects
                // connectedDevices[2]. An unset thisDevice throws instead of selecting null.
                if (deviceViewHolder.getAbsoluteAdapterPosition() == 0) {
                    device = ConnectedDevice.thisDevice;
                    if (device == null) {
                        fa.h_2.l("thisDevice");
                        throw null;
                    }
                } else {
                    Object o = configurationActivity.connectedDevices.get(deviceViewHolder.getAbsoluteAdapterPosition() - 1);
                    fa.h_2.e(o, "connectedDevices[viewHol\u2026oluteAdapterPosition - 1]");
                    device = (ConnectedDevice) o;
                }
                // The choice is kept on the adapter and, by id, in DeviceSelection before f() is
                // called.
                deviceAdapter.selectedDevice = device;
                DeviceSelection.INSTANCE.select(device.id);
                deviceAdapter.f();
                return;
            }
        }
    }

    /**
     * Fixed to action 3: saves false under warningKey, then dismisses the alert.
     */
    public ActionClickListener(SharedPreferences pref, androidx.appcompat.app.b_2 alert, String warningKey) {
        this.action = 3;
        this.second = pref;
        this.first = alert;
        this.third = warningKey;
    }

    /**
     * Fixed to action 4: hides the keyboard for textInputName, then dismisses the alert.
     */
    public ActionClickListener(InputMethodManager imm, TextInputEditText textInputName, androidx.appcompat.app.b_2 alert) {
        this.action = 4;
        this.second = imm;
        this.third = textInputName;
        this.first = alert;
    }
}
