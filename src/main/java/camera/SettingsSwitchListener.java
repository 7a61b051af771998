package camera;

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

/**
 * Each kind updates one AppSettings flag first and then persists it under its own key. The
 * in-memory value changes even when no preferences are returned.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final GeneralSettingsActivity activity;
    // Selects which setting this switch controls
    public final int kind;

    public SettingsSwitchListener(GeneralSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                GeneralSettingsActivity generalSettingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(generalSettingsActivity, "this$0");
                AppSettings.useFrontCamera = isChecked;
                // commit() writes synchronously on the calling thread and returns a success flag
                // that is ignored here.
                SharedPreferences sharedPreferences = generalSettingsActivity.getSharedPreferences("", 0);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("use_front_camera", isChecked).commit();
                    return;
                }
                return;
            case 1:
                GeneralSettingsActivity generalSettingsActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(generalSettingsActivity2, "this$0");
                AppSettings.professionalMode = isChecked;
                SharedPreferences sharedPreferences2 = generalSettingsActivity2.getSharedPreferences("", 0);
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putBoolean("PROFESSIONAL_MODE_KEY", isChecked).commit();
                    return;
                }
                return;
            case 2:
                GeneralSettingsActivity generalSettingsActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(generalSettingsActivity3, "this$0");
                AppSettings.samsungCameraFix = isChecked;
                SharedPreferences sharedPreferences3 = generalSettingsActivity3.getSharedPreferences("", 0);
                if (sharedPreferences3 != null) {
                    SharedPreferences.Editor edit3 = sharedPreferences3.edit();
                    // Unlike the other kinds, there is no return here, so the Firestore update
                    // below runs whether or not preferences were available.
                    edit3.putBoolean("SAMSUNG_CAMERA_FIX", isChecked).commit();
                }
                // Count per device model how often the fix is switched on or off
                long j = isChecked ? 1 : -1;
                // The SDK level and security patch in the field name keep separate counters per OS
                // build within one device model's document.
                final String countKey = "Count_" + Build.VERSION.SDK_INT + ":" + Build.VERSION.SECURITY_PATCH;
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // There is one document per manufacturer and model pair, so every device of that
                // model updates the same document.
                final DocumentReference document = FirebaseFirestore.getInstance().collection("samsungCameraFix").document(manufacturer + "_Model_" + model);
                Pair[] pairArr = new Pair[3];
                FieldValue countValue = FieldValue.increment(j);
                pairArr[0] = new Pair<>(countKey, countValue);
                pairArr[1] = new Pair<>("MANUFACTURER", manufacturer);
                pairArr[2] = new Pair<>("MODEL", model);
                // The returned write result is not awaited, so a failed upload goes unnoticed
                // here.
                document.set(MapsKt.mapOf(pairArr), SetOptions.merge());
                return;
            case 3:
                GeneralSettingsActivity generalSettingsActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(generalSettingsActivity4, "this$0");
                AppSettings.autoSetVolume = isChecked;
                SharedPreferences sharedPreferences4 = generalSettingsActivity4.getSharedPreferences("", 0);
                if (sharedPreferences4 != null) {
                    SharedPreferences.Editor edit4 = sharedPreferences4.edit();
                    edit4.putBoolean("AUTO_SET_VOLUME_KEY", isChecked).commit();
                    return;
                }
                return;
            default:
                GeneralSettingsActivity generalSettingsActivity5 = this.activity;
                Intrinsics.checkNotNullParameter(generalSettingsActivity5, "this$0");
                AppSettings.playSoundWhenAthleteDetected = isChecked;
                SharedPreferences sharedPreferences5 = generalSettingsActivity5.getSharedPreferences("", 0);
                if (sharedPreferences5 != null) {
                    SharedPreferences.Editor edit5 = sharedPreferences5.edit();
                    edit5.putBoolean("play_sound_when_athlete_detected", isChecked).commit();
                    return;
                }
                return;
        }
    }
}
