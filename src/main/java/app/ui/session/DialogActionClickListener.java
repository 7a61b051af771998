/*
 * Handles the main button of several dialogs, and the integer action type fixed at construction
 * picks the behaviour. The three Object fields hold different things for each type: case 1 gets a
 * text field, a fragment and a number picker; case 2 gets an activity, preferences and a
 * preference key; case 0, case 3 and the default branch get an input manager, a text field and the
 * host screen. Each branch casts the fields back, so a listener built with the wrong arguments for
 * its type throws ClassCastException on click. Invalid input shows a toast and leaves the dialog
 * open, and every path that gets past validation dismisses the held dialog.
 */
package app.ui.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.service.SessionConfigData;
import com.bralator.photofinish.service.SessionData;
import com.bralator.photofinish.view.dotdotdotmenu.TutorialActivity;
import com.bralator.photofinish.view.dotdotdotmenu.TutorialList;
import com.bralator.photofinish.view.history.SingleSessionFragment;
import com.bralator.photofinish.view.main.AthletesFragment;
import com.bralator.photofinish.view.ongoingsession.SessionActivity;
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.dialog.DialogActionListener;
import app.dialog.DialogButtonListener;
import app.data.DeviceConstants;
import app.listeners.ConfigurationDialogClickListener;
import app.listeners.DialogDismissButtonListener;
import app.settings.AthleteSettings;
import app.settings.SessionConfigurationHolder;
import app.core3.AthleteRepository;
import app.core3.SessionConfigStore;
import app.core3.SessionRepository;
import app.util.DelayUtils;
import util.DialogBuilder;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class DialogActionClickListener implements View.OnClickListener {

    /**
     * Values 0 to 3 pick a case, and any other value runs the default branch, which sets the
     * session name.
     */
    public final int actionType;
    /**
     * The meaning of target, owner and source depends on actionType, and only the branch for that
     * type reads them.
     */
    public final Object target;
    public final Object owner;
    public final Object source;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0: {
                // rename the session shown in the history
                InputMethodManager imm = (InputMethodManager) this.source;
                AutoCompleteTextView editText = (AutoCompleteTextView) this.target;
                SingleSessionFragment fragment = (SingleSessionFragment) this.owner;
                // Only this branch allows a null text field: it passes a null window token and
                // reads no text from it.
                imm.hideSoftInputFromWindow(editText != null ? editText.getWindowToken() : null, 0);
                Context context = fragment.requireContext();
                String newName = String.valueOf(editText != null ? editText.getText() : null);
                SessionData session = fragment.session;
                // The name is stored as typed, with no trimming or empty check, under the id of
                // the fragment's session.
                SessionRepository.setSessionInfo(context, newName, session.getId());
                dialog.dismiss();
                return;
            }
            case 1: {
                // add a new athlete
                final TextInputEditText textView = (TextInputEditText) this.source;
                AthletesFragment fragment = (AthletesFragment) this.target;
                NumberPicker numPicker = (NumberPicker) this.owner;
                // Only text that is exactly empty is rejected here, since nothing is trimmed, so a
                // name of spaces only is accepted.
                if (Objects.equals(String.valueOf(textView.getText()), "")) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.validator_name), Toast.LENGTH_SHORT).show();
                } else {
                    String name = String.valueOf(textView.getText());
                    // The picker's value is an index into its displayed strings, and that entry is
                    // parsed as the number. For example, value 2 with displayed values
                    // {"10","11","12"} gives 12. The picker must have displayed values, and each
                    // must parse as an int, or this throws.
                    String displayedValue = numPicker.getDisplayedValues()[numPicker.getValue()];
                    int value = Integer.parseInt(displayedValue);
                    // Each new athlete gets a random 20-character key, and nothing here checks it
                    // against existing keys.
                    String key = DelayUtils.randomString(20);
                    Athlete athlete = new Athlete(name, value, key);
                    AthleteRepository.createAthlete(athlete, fragment.requireActivity());
                    dialog.dismiss();
                }
                return;
            }
            case 2: {
                // open the alignment tutorial and stop showing the warning dialog
                SessionActivity sessionActivity = (SessionActivity) this.source;
                SharedPreferences pref = (SharedPreferences) this.target;
                String createWarningDialogKey = (String) this.owner;
                Intent intent = new Intent(sessionActivity, TutorialActivity.class);
                intent.putExtra("videoToWatchId", TutorialList.alignmentTutorial.getVideoId());
                sessionActivity.startActivity(intent);
                SharedPreferences.Editor edit = pref.edit();
                // Storing false under the given key turns off the warning dialog. commit() writes
                // synchronously, so the flag is saved before the dialog closes.
                edit.putBoolean(createWarningDialogKey, false);
                edit.commit();
                dialog.dismiss();
                return;
            }
            case 3: {
                // save the current configuration under the entered name
                TextInputEditText textInputName = (TextInputEditText) this.target;
                ConfigurationActivity activity = (ConfigurationActivity) this.owner;
                InputMethodManager imm = (InputMethodManager) this.source;
                // Trimming means "  " is rejected and " A " is saved as "A".
                String name = StringsKt.trim(String.valueOf(textInputName.getText())).toString();
                if (Objects.equals(name, "")) {
                    Toast.makeText(activity, activity.getString(R.string.please_enter_config_name), Toast.LENGTH_SHORT).show();
                } else {
                    // The store is loaded before its static list is read, so the duplicate check
                    // runs on the loaded configurations.
                    SessionConfigStore.load(activity);
                    ArrayList configurations = SessionConfigStore.sessionConfigs;
                    boolean exists = false;
                    Iterator it = configurations.iterator();
                    while (it.hasNext()) {
                        // The match is exact and case-sensitive, and the scan stops at the first
                        // hit.
                        if (Objects.equals(((SessionConfigData) it.next()).getConfigurationName(), name)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        // ask before overwriting a configuration with the same name
                        DialogBuilder dialogBuilder = new DialogBuilder(activity);
                        String title = activity.getString(R.string.overwrite_configuration_title);
                        dialogBuilder.setTitle(title);
                        String message = activity.getString(R.string.overwrite_configuration_message);
                        dialogBuilder.setMessage(StringsKt.replace(message, "[name]", name, false));
                        // In the overwrite path this listener saves nothing. Saving is left to
                        // DialogActionListener type 5, which gets the activity and the name.
                        dialogBuilder.setPositiveButton(activity.getString(R.string.overwrite), new DialogActionListener(5, activity, name));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogButtonListener(27));
                        dialogBuilder.create().show();
                    } else {
                        // The screen's settings are applied before the store is updated under the
                        // name. The name then becomes the activity's current configuration.
                        activity.applyConfiguration();
                        SessionConfigStore.updateSessionConfig(activity, name);
                        activity.currentConfigurationName = name;
                        Toast.makeText(activity, activity.getString(R.string.config_saved_success), Toast.LENGTH_SHORT).show();
                    }
                    // This runs on both paths, so the name dialog closes even while the overwrite
                    // prompt is showing.
                    imm.hideSoftInputFromWindow(textInputName.getWindowToken(), 0);
                    dialog.dismiss();
                }
                return;
            }
            default: {
                // set the session name and continue, asking for microphone calibration where needed
                AutoCompleteTextView editText = (AutoCompleteTextView) this.target;
                ConfigurationActivity activity = (ConfigurationActivity) this.owner;
                InputMethodManager imm = (InputMethodManager) this.source;
                // Null or empty text falls through to the invalid-input toast at the end. There is
                // no trimming, so a single space counts as a name.
                if (editText.getText() != null) {
                    CharSequence text = editText.getText();
                    if (text.length() != 0) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        // The name dialog is dismissed before any calibration prompt opens, so
                        // cancelling that prompt does not bring the name entry back.
                        dialog.dismiss();
                        // The name goes into the shared static settings before applyConfiguration
                        // runs.
                        AthleteSettings athleteSettings = SessionConfigurationHolder.settings;
                        String sessionName = editText.getText().toString();
                        athleteSettings.sessionName = sessionName;
                        activity.applyConfiguration();
                        AthleteSettings.StartType startType = athleteSettings.startType;
                        // The calibration check runs only for these four start types, and only
                        // when the start device is this device. Every other combination goes
                        // straight to continueToSession.
                        if ((startType == AthleteSettings.StartType.START_GUN_DETECTION
                                || startType == AthleteSettings.StartType.BEEP
                                || startType == AthleteSettings.StartType.READY_SET_GO
                                || startType == AthleteSettings.StartType.THUMB)
                                && Objects.equals(athleteSettings.startDevice, DeviceConstants.THIS_DEVICE)) {
                            // A missing calibration is checked before an outdated one. Either
                            // prompt returns without continuing, so from there the flow goes on
                            // only through the prompt's buttons (ConfigurationDialogClickListener
                            // codes 1 and 2).
                            if (!CalibrationFragment.Companion.isMicCalibrated(activity)) {
                                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                                String title = activity.getString(R.string.calibrate_mic_dialog_title);
                                dialogBuilder.setTitle(title);
                                dialogBuilder.setMessage(activity.getString(R.string.calibrate_mic_dialog_message));
                                dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new ConfigurationDialogClickListener(activity, 1));
                                dialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogDismissButtonListener(2));
                                dialogBuilder.show();
                                return;
                            }
                            if (CalibrationFragment.Companion.isCalibrationOutdated(activity)) {
                                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                                String title = activity.getString(R.string.calibrate_mic_dialog_title);
                                dialogBuilder.setTitle(title);
                                dialogBuilder.setMessage(activity.getString(R.string.calibrate_mic_dialog_message_update));
                                dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new ConfigurationDialogClickListener(activity, 2));
                                dialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogDismissButtonListener(3));
                                dialogBuilder.show();
                                return;
                            }
                        }
                        activity.continueToSession();
                        return;
                    }
                }
                Toast.makeText(activity, activity.getString(R.string.edit_session_info_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Builds the alignment-tutorial action: the type is fixed at 2, and the fixed preference key
     * is placed in owner for case 2 to write.
     */
    public DialogActionClickListener(SessionActivity sessionActivity, SharedPreferences pref, AlertDialog alert) {
        this.actionType = 2;
        this.source = sessionActivity;
        this.target = pref;
        this.dialog = alert;
        this.owner = "createAlignmentVideoDialog7";
    }

    /**
     * The caller must pass objects in the roles that actionType's branch casts to, with source,
     * target and owner in that order.
     */
    public DialogActionClickListener(Object source, Object target, Object owner, AlertDialog alertDialog, int actionType) {
        this.actionType = actionType;
        this.source = source;
        this.target = target;
        this.owner = owner;
        this.dialog = alertDialog;
    }

    /**
     * The default branch casts target to AutoCompleteTextView and case 3 casts it to
     * TextInputEditText, so the EditText passed must be the subtype that the action type expects.
     */
    public DialogActionClickListener(EditText editText, ConfigurationActivity configurationActivity, InputMethodManager inputMethodManager, AlertDialog alertDialog, int actionType) {
        this.actionType = actionType;
        this.target = editText;
        this.owner = configurationActivity;
        this.source = inputMethodManager;
        this.dialog = alertDialog;
    }

}
