/*
 * Routes clicks from many screens through one listener class. The kind fixed at construction picks
 * the action, and target is cast to the type that action expects, so a mismatched pair fails with
 * ClassCastException only when clicked. Actions finish or navigate back, open a create-athlete
 * form offering only unused numbers from the shared AthleteRepository list, call into
 * MainActivity, rerun camera-view setup, swap series-mode controls for an expand view, show a
 * view, recalibrate, or press back.
 */
package camera;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.view.common.GeneralSettingsActivity;
import com.bralator.photofinish.view.history.SingleRunFragment;
import com.bralator.photofinish.view.history.SingleSessionFragment;
import com.bralator.photofinish.view.main.AthletesFragment;
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity;
import com.bralator.photofinish.view.ongoingsession.SeriesModeActivity;
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.core3.AthleteRepository;
import app.core3.DialogCloseClickListener;
import app.dialog.DialogButtonListener;
import app.ui.session.DialogActionClickListener;
import androidx.navigation.fragment.NavHostFragment;
import util.DialogBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    // Selects which click action this listener performs
    public final int kind;

    /**
     * Callers must pair each kind with a target of the matching type; nothing checks this here.
     */
    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                GeneralSettingsActivity settingsActivity = (GeneralSettingsActivity) target;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                settingsActivity.finish();
                return;
            case 1:
                SingleRunFragment singleRunFragment = (SingleRunFragment) target;
                Intrinsics.checkNotNullParameter(singleRunFragment, "this$0");
                // Pops the fragment's own navigation back stack rather than finishing the
                // activity.
                NavHostFragment.findNavController(singleRunFragment).popBackStack();
                return;
            case 2:
                SingleSessionFragment singleSessionFragment = (SingleSessionFragment) target;
                Intrinsics.checkNotNullParameter(singleSessionFragment, "this$0");
                // Finishes the whole hosting activity, not just the fragment.
                singleSessionFragment.requireActivity().finish();
                return;
            case 3:
                AthletesFragment athletesFragment = (AthletesFragment) target;
                Intrinsics.checkNotNullParameter(athletesFragment, "this$0");
                // Candidate athlete numbers are 0 to 999, so at most 1000 athletes can hold
                // distinct numbers.
                int[] candidates = new int[1000];
                for (int n = 0; n < 1000; n++) {
                    candidates[n] = n;
                }
                // Collect the numbers 0..999 that no athlete uses yet
                ArrayList arrayList = new ArrayList();
                // Each candidate scans the whole athlete list, so the work grows as 1000 times the
                // athlete count.
                for (int number : candidates) {
                    Collection athletes = AthleteRepository.athletes;
                    boolean free = true;
                    // An empty athlete list skips the scan and leaves every number free.
                    if (!(athletes instanceof Collection) || !athletes.isEmpty()) {
                        Iterator iterator = athletes.iterator();
                        while (iterator.hasNext()) {
                            if (((Athlete) iterator.next()).getNumber() == number) {
                                free = false;
                                break;
                            }
                        }
                    }
                    if (free) {
                        arrayList.add(Integer.valueOf(number));
                    }
                }
                // Initial capacity matches the free-number count, or 10 as the library default for
                // non-collections.
                Collection labels = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                for (Object obj : arrayList) {
                    labels.add(String.valueOf(((Number) obj).intValue()));
                }

                // Labels stay in ascending order; with athletes numbered 0 and 2 the array starts
                // "1", "3", "4" and ends "999".
                String[] strArr = (String[]) labels.toArray(new String[0]);
                // An empty array means all 1000 numbers are taken, so an info dialog replaces the
                // form.
                if (strArr.length == 0) {
                    DialogBuilder dialogBuilder = new DialogBuilder(athletesFragment.requireContext());
                    String title = athletesFragment.getString(R.string.max_number_of_athletes_reached);
                    dialogBuilder.setTitle(title);
                    String message = athletesFragment.getString(R.string.delete_athletes_to_create_new);
                    dialogBuilder.setMessage(message);
                    String okText = athletesFragment.getString(R.string.ok);
                    dialogBuilder.setPositiveButton(okText, new DialogButtonListener(2));
                    dialogBuilder.show();
                    return;
                }
                DialogBuilder formBuilder = new DialogBuilder(athletesFragment.requireContext());
                formBuilder.setView(R.layout.alert_create_athlete);
                AlertDialog dialog = formBuilder.show();
                // The form can then close only through its buttons or the back key.
                dialog.setCanceledOnTouchOutside(false);
                View nameView = dialog.findViewById(R.id.textInputName);
                // checkNotNull throws if the inflated layout lacks this view, so layout IDs must
                // match.
                Intrinsics.checkNotNull(nameView);
                TextInputEditText textInputEditText = (TextInputEditText) nameView;
                View pickerView = dialog.findViewById(R.id.numberPicker);
                Intrinsics.checkNotNull(pickerView);
                NumberPicker numberPicker = (NumberPicker) pickerView;
                View createView = dialog.findViewById(R.id.buttonCreateAthlete);
                Intrinsics.checkNotNull(createView);
                MaterialButton createButton = (MaterialButton) createView;
                View cancelView = dialog.findViewById(R.id.buttonCancel);
                Intrinsics.checkNotNull(cancelView);
                MaterialButton cancelButton = (MaterialButton) cancelView;
                // The picker's value is an index into strArr, not the athlete number; in the
                // example above index 0 shows "1".
                numberPicker.setMaxValue(strArr.length - 1);
                numberPicker.setMinValue(0);
                numberPicker.setDisplayedValues(strArr);
                // The create listener gets the name field, fragment, picker and dialog, so it can
                // read the chosen index and close the form.
                createButton.setOnClickListener(new DialogActionClickListener(textInputEditText, athletesFragment, numberPicker, dialog, 1));
                cancelButton.setOnClickListener(new DialogCloseClickListener(dialog, 2));
                return;
            case 4:
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(mainActivity, "$mainActivity");
                mainActivity.onGetPro(null);
                return;
            case 5:
                CameraDetectionActivity ongoingSession = (CameraDetectionActivity) target;
                Intrinsics.checkNotNullParameter(ongoingSession, "this$0");
                // Passes the activity's own camera view back into its ready handler to rerun that
                // setup.
                ongoingSession.onCameraViewReady(ongoingSession.getCameraView());
                return;
            case 6:
                SeriesModeActivity seriesModeActivity = (SeriesModeActivity) target;
                Intrinsics.checkNotNullParameter(seriesModeActivity, "this$0");
                // 8 is View.GONE and 0 is View.VISIBLE, so the controls vanish without keeping
                // their space and the expand view appears.
                seriesModeActivity.getBinding().controls.container.setVisibility(8);
                seriesModeActivity.getBinding().expandView.setVisibility(0);
                return;
            case 7:
                TextView textView = (TextView) target;
                Intrinsics.checkNotNullParameter(textView, "$thumbButton");
                textView.setVisibility(0);
                return;
            case 8:
                CalibrationFragment calibrationFragment = (CalibrationFragment) target;
                Intrinsics.checkNotNullParameter(calibrationFragment, "this$0");
                calibrationFragment.calibrator.recalibrate();
                return;
            default:
                // Every kind from 9 up, and any negative kind, lands here, so the target must be a
                // FragmentActivity.
                FragmentActivity fragmentActivity = (FragmentActivity) target;
                Intrinsics.checkNotNullParameter(fragmentActivity, "$activity");
                fragmentActivity.onBackPressed();
                return;
        }
    }
}
