/*
 * Turns a radio-group selection on the general settings screen into a DetectionDistances value. It
 * stores that value in the static AppSettings field, then saves its name under the
 * "detection_distance" preference key. The in-memory setting changes even when no preferences
 * object comes back, so the two can differ until the next successful write.
 */
package camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.bralator.photofinish.R;
import com.bralator.photofinish.view.common.GeneralSettingsActivity;

import oblanex.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import settings.DetectionDistances;

public final class DetectionDistanceListener implements RadioGroup.OnCheckedChangeListener {
    public final GeneralSettingsActivity activity;

    public DetectionDistanceListener(GeneralSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        GeneralSettingsActivity settingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        // Map the checked radio button to the detection distance value
        DetectionDistances distance;
        // Any other checked ID throws, so a new
        // radio button needs a branch here.
        if (checkedId != R.id.detectionDistanceFar) {
            if (checkedId != R.id.detectionDistanceMedium) {
                if (checkedId != R.id.detectionDistanceStandard) {
                    throw new IllegalStateException("Unexpected value: " + checkedId);
                }
                distance = DetectionDistances.STANDARD;
            } else {
                distance = DetectionDistances.MEDIUM;
            }
        } else {
            distance = DetectionDistances.FAR;
        }
        // Set before the preference write, so code reading AppSettings sees the new distance at
        // once.
        AppSettings.detectionDistance = distance;
        // The constant's name is stored, e.g. MEDIUM becomes the text "MEDIUM", so renaming a
        // constant changes what is saved.
        String value = distance.name();
        SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("detection_distance", value);
            // commit() writes synchronously on the calling thread and its boolean result is
            // ignored.
            edit.commit();
        }
    }
}
