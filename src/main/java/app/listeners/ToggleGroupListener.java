/*
 * Switches the start-type settings panels when a button of the start-type toggle group is checked.
 * All three panels are hidden, then the panel for the chosen button is shown and the start type is
 * sent to the activity's startTypeService listeners. The three audio-based types show their panel
 * and notify straight after any permission request, without waiting for the answer. Detection and
 * thumb show no panel.
 */
package app.listeners;

import android.content.pm.PackageManager;
import android.Manifest;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.bralator.photofinish.R;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationTab;

import app.core3.ListenerService;
import app.settings.AthleteSettings;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    /**
     * Shown only for READY_SET_GO.
     */
    public final ConstraintLayout readySetGoLayout;
    /**
     * Shown only for BEEP.
     */
    public final LinearLayout beepLayout;
    /**
     * Shown only for START_GUN_DETECTION.
     */
    public final LinearLayout startGunLayout;
    public final ConfigurationTab tab;

    public ToggleGroupListener(ConstraintLayout readySetGoLayout, LinearLayout beepLayout, LinearLayout startGunLayout, ConfigurationTab tab) {
        this.readySetGoLayout = readySetGoLayout;
        this.beepLayout = beepLayout;
        this.startGunLayout = startGunLayout;
        this.tab = tab;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        AthleteSettings.StartType startType;
        ListenerService<AthleteSettings.StartType> listenerService;
        View layoutReadySetGoSettings = this.readySetGoLayout;
        Intrinsics.checkNotNullParameter(layoutReadySetGoSettings, "$layoutReadySetGoSettings");
        View layoutBeepSettings = this.beepLayout;
        Intrinsics.checkNotNullParameter(layoutBeepSettings, "$layoutBeepSettings");
        View layoutStartGunDetectionSettings = this.startGunLayout;
        Intrinsics.checkNotNullParameter(layoutStartGunDetectionSettings, "$layoutStartGunDetectionSettings");
        ConfigurationTab tab = this.tab;
        Intrinsics.checkNotNullParameter(tab, "this$0");
        // Uncheck events are ignored, so the panels change only when a button becomes checked.
        if (isChecked) {
            // Hiding all three first leaves at most one panel visible after the switch; an unknown
            // id leaves all three hidden.
            layoutReadySetGoSettings.setVisibility(View.GONE);
            layoutBeepSettings.setVisibility(View.GONE);
            layoutStartGunDetectionSettings.setVisibility(View.GONE);
            ConfigurationActivity configurationActivity = tab.configurationActivity;
            switch (checkedId) {
                case R.id.buttonBeep:
                    // Beep, ready-set-go and start-gun detection each request audio recording when
                    // the permission is not granted.
                    if (ContextCompat.checkSelfPermission(configurationActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // startTypeButtonGroup must be initialised before a check event needs the
                        // permission; a null group throws. The group is passed to the permission
                        // request.
                        MaterialButtonToggleGroup startTypeButtonGroup = tab.startTypeButtonGroup;
                        if (startTypeButtonGroup == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("startTypeButtonGroup");
                            throw null;
                        }
                        tab.requestRecordAudioPermission(startTypeButtonGroup);
                    }
                    layoutBeepSettings.setVisibility(View.VISIBLE);
                    configurationActivity.startTypeService.notifyListeners(AthleteSettings.StartType.BEEP);
                    // Returns at once because the notify is already done; detection and thumb
                    // instead break to the shared notify after the switch.
                    return;
                case R.id.buttonDetection:
                    // Detection has no settings panel, so it only chooses the service and type for
                    // the shared notify below.
                    listenerService = configurationActivity.startTypeService;
                    startType = AthleteSettings.StartType.DETECTION;
                    break;
                case R.id.buttonReadySetGo:
                    if (ContextCompat.checkSelfPermission(configurationActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        MaterialButtonToggleGroup startTypeButtonGroup = tab.startTypeButtonGroup;
                        if (startTypeButtonGroup == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("startTypeButtonGroup");
                            throw null;
                        }
                        tab.requestRecordAudioPermission(startTypeButtonGroup);
                    }
                    layoutReadySetGoSettings.setVisibility(View.VISIBLE);
                    configurationActivity.startTypeService.notifyListeners(AthleteSettings.StartType.READY_SET_GO);
                    return;
                case R.id.buttonStartGunDetection:
                    if (ContextCompat.checkSelfPermission(configurationActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        MaterialButtonToggleGroup startTypeButtonGroup = tab.startTypeButtonGroup;
                        if (startTypeButtonGroup == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("startTypeButtonGroup");
                            throw null;
                        }
                        tab.requestRecordAudioPermission(startTypeButtonGroup);
                    }
                    layoutStartGunDetectionSettings.setVisibility(View.VISIBLE);
                    configurationActivity.startTypeService.notifyListeners(AthleteSettings.StartType.START_GUN_DETECTION);
                    return;
                // Thumb also shows no panel and uses the shared notify below.
                case R.id.buttonThumb:
                    listenerService = configurationActivity.startTypeService;
                    startType = AthleteSettings.StartType.THUMB;
                    break;
                // An unrecognised id leaves every panel hidden and notifies no one.
                default:
                    return;
            }
            // Reached only for detection and thumb, since the other cases return after notifying.
            listenerService.notifyListeners(startType);
        }
    }
}
