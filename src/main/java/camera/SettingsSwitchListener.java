/*
 * Handles the general settings switches. The kind given at construction picks one boolean setting;
 * the new state goes into a static AppSettings field and is committed to the activity's private
 * preferences under that setting's key. Kinds 0 to 3 cover front camera, professional mode, the
 * camera fix and automatic volume, and any other kind falls to the athlete-detected sound setting.
 * Kind 2 also merges a signed counter into a Firestore document for the device maker and model.
 */
package camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CompoundButton;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bralator.photofinish.view.common.GeneralSettingsActivity;

import oblanex.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final GeneralSettingsActivity activity;
    // Selects which setting this switch controls
    public final int kind;

    /**
     * Kind is not range-checked; any value other than 0 to 3 silently selects the default branch.
     */
    public SettingsSwitchListener(GeneralSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AppSettings.useFrontCamera = isChecked;
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                // When no preferences object is returned only the static field changes and nothing
                // is persisted.
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("use_front_camera", isChecked).commit();
                    return;
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AppSettings.professionalMode = isChecked;
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("PROFESSIONAL_MODE_KEY", isChecked).commit();
                    return;
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AppSettings.samsungCameraFix = isChecked;
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                // Unlike the other branches this one does not return after the write, so the
                // Firestore update below runs whether or not preferences were available.
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("SAMSUNG_CAMERA_FIX", isChecked).commit();
                }
                // Count per device model how often the fix is switched on or off
                long change = isChecked ? 1 : -1;
                // The field name joins "Count_", the SDK level, a colon and the security patch
                // level, so each OS build of a model gets its own counter field.
                final String countKey = "Count_" + Build.VERSION.SDK_INT + ":" + Build.VERSION.SECURITY_PATCH;
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Document ID is manufacturer, "_Model_", then model, so all devices of one model
                // share a single document.
                final DocumentReference document = FirebaseFirestore.getInstance().collection("samsungCameraFix").document(manufacturer + "_Model_" + model);
                Pair[] pairArr = new Pair[3];
                // increment is applied on the server, so concurrent toggles from many devices add
                // up; the field holds enables minus disables.
                FieldValue countValue = FieldValue.increment(change);
                pairArr[0] = new Pair<>(countKey, countValue);
                pairArr[1] = new Pair<>("MANUFACTURER", manufacturer);
                pairArr[2] = new Pair<>("MODEL", model);
                // merge creates the document if absent and keeps counter fields for other OS
                // builds. The returned task is not observed, so a failed write goes unreported
                // here.
                document.set(MapsKt.mapOf(pairArr), SetOptions.merge());
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AppSettings.autoSetVolume = isChecked;
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("AUTO_SET_VOLUME_KEY", isChecked).commit();
                    return;
                }
                return;
            }
            // Catches every kind outside 0 to 3, including negative values.
            default: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AppSettings.playSoundWhenAthleteDetected = isChecked;
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("play_sound_when_athlete_detected", isChecked).commit();
                    return;
                }
                return;
            }
        }
    }
}
