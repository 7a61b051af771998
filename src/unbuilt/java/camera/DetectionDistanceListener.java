package camera;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.bralator.photofinish.R;
import com.bralator.photofinish.view.common.GeneralSettingsActivity;

import oblanex.AppSettings;
import fa.Intrinsics;
import settings.DetectionDistances;

/**
 * Saves the detection distance chosen in the settings radio group, both in memory and in
 * preferences.
 */
public final class DetectionDistanceListener implements RadioGroup.OnCheckedChangeListener {
    public final GeneralSettingsActivity activity;

    public DetectionDistanceListener(GeneralSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        GeneralSettingsActivity settingsActivity = this.activity;
        Intrinsics.f(settingsActivity, "this$0");
        // Map the checked radio button to the detection distance value
        int distance;
        // Standard maps to 1, Medium to 2 and Far to 3. Any other checked ID throws, so a new
        // radio button needs a branch here.
        if (checkedId != R.id.detectionDistanceFar) {
            if (checkedId != R.id.detectionDistanceMedium) {
                if (checkedId != R.id.detectionDistanceStandard) {
                    throw new IllegalStateException(androidx.activity.b_2.j("Unexpected value: ", checkedId));
                }
                distance = 1;
            } else {
                distance = 2;
            }
        } else {
            distance = 3;
        }
        AppSettings.detectionDistance = distance;
        // Preferences store the name from DetectionDistances, not the int value.
        String value = DetectionDistances.nameOf(distance);
        SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("detection_distance", value);
            edit.commit();
        }
    }
}
