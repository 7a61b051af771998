/*
 * Opens the edit dialog for the athlete in the clicked row. It collects the numbers from 0 to 999
 * that no athlete in AthleteRepository.athletes uses, keeps the edited athlete's own number, and
 * offers them as strings in a NumberPicker preset to that number. When the list is empty it shows
 * a message dialog instead. Otherwise the update button hands the typed name and the picked number
 * to UpdateAthleteClickListener.
 */
package app.ui.athletes;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.core3.AthleteRepository;
import app.core3.DialogCloseClickListener;

import app.dialog.DialogButtonListener;

import camera.CameraActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;


import util.DialogBuilder;

public final class EditAthleteAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final AthletesAdapter adapter;
    public final AthletesAdapter.AthleteViewHolder viewHolder;

    public EditAthleteAction(AthletesAdapter athletesAdapter, AthletesAdapter.AthleteViewHolder athleteViewHolder) {
        super(0);
        this.adapter = athletesAdapter;
        this.viewHolder = athleteViewHolder;
    }

    @Override
    public final Object invoke() {
        // The athlete is fetched by the holder's position at click time, before any dialog opens.
        // The same object is later handed to the update listener.
        Athlete athlete = this.adapter.athletes.get(this.viewHolder.getAdapterPosition());
        // Candidate numbers are exactly 0 to 999, so at most 1000 distinct numbers can ever be
        // offered.
        int[] allNumbers = new int[1000];
        for (int i = 0; i < 1000; i++) {
            allNumbers[i] = i;
        }
        // Numbers not taken by any athlete, plus the edited athlete's own number
        List remainingNumbers = new ArrayList();
        int length = allNumbers.length;
        for (int j = 0; j < length; j++) {
            int possibleNumber = allNumbers[j];
            // Taken numbers come from the repository's list, not from the adapter's own list.
            ArrayList arrayList = AthleteRepository.athletes;
            boolean isFree = true;
            boolean isCollection = arrayList instanceof Collection;
            // With no athletes stored, every number is free, so each one is added without a scan.
            if (isCollection && arrayList.isEmpty()) {
                remainingNumbers.add(Integer.valueOf(possibleNumber));
            } else {
                // The scan stops at the first athlete holding this number. Otherwise each
                // candidate costs a full pass, up to 1000 times the athlete count in total.
                Iterator it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (((Athlete) it.next()).getNumber() == possibleNumber) {
                            isFree = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // The edited athlete's own number stays selectable. For example, with athletes
                // numbered 0 and 5 and the one numbered 5 being edited, the list becomes 1 through
                // 999 with 5 included, which is 999 entries.
                if (isFree || possibleNumber == athlete.getNumber()) {
                    remainingNumbers.add(Integer.valueOf(possibleNumber));
                }
            }
        }
        // The initial capacity is the size of remainingNumbers, and the strings keep its ascending
        // order.
        List remainingNumbersStrings = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(remainingNumbers, 10));
        Iterator numberIterator = remainingNumbers.iterator();
        while (numberIterator.hasNext()) {
            remainingNumbersStrings.add(String.valueOf(((Number) numberIterator.next()).intValue()));
        }
        String[] remainingNumbersStringArray = (String[]) remainingNumbersStrings.toArray(new String[0]);
        boolean isEmpty = remainingNumbers.isEmpty();
        CameraActivity cameraActivity = this.adapter.activity;
        // With nothing free, shows a max-athletes message with only an OK button and no edit form.
        if (isEmpty) {
            DialogBuilder builder = new DialogBuilder(cameraActivity);
            String title = cameraActivity.getString(R.string.max_number_of_athletes_reached);
            builder.setTitle(title);
            builder.setMessage(cameraActivity.getString(R.string.delete_athletes_to_create_new));
            builder.setPositiveButton(cameraActivity.getString(R.string.ok), new DialogButtonListener(3));
            builder.show();
        } else {
            DialogBuilder builder = new DialogBuilder(cameraActivity);
            builder.setView(R.layout.alert_update_athlete);
            // The form views are looked up on the dialog returned by show(), so these lookups must
            // come after it. checkNotNull throws if the layout lacks any of the ids.
            final AlertDialog dialog = builder.show();
            View nameView = dialog.findViewById(R.id.textInputName);
            kotlin.jvm.internal.Intrinsics.checkNotNull(nameView);
            final TextInputEditText labelInputName = (TextInputEditText) nameView;
            View pickerView = dialog.findViewById(R.id.numberPicker);
            kotlin.jvm.internal.Intrinsics.checkNotNull(pickerView);
            final NumberPicker numberPicker = (NumberPicker) pickerView;
            View updateView = dialog.findViewById(R.id.buttonUpdateAthlete);
            kotlin.jvm.internal.Intrinsics.checkNotNull(updateView);
            MaterialButton updateButton = (MaterialButton) updateView;
            View cancelView = dialog.findViewById(R.id.buttonCancel);
            kotlin.jvm.internal.Intrinsics.checkNotNull(cancelView);
            MaterialButton cancelButton = (MaterialButton) cancelView;
            labelInputName.setText(athlete.getName());
            // The picker's value is an index into the displayed strings, not the athlete number.
            // For example, with displayed values "1", "2" and "5", value 2 shows "5".
            numberPicker.setMaxValue(remainingNumbersStringArray.length - 1);
            numberPicker.setMinValue(0);
            numberPicker.setDisplayedValues(remainingNumbersStringArray);
            // A linear search for the index of the athlete's current number string; it ends at -1
            // if that string is absent.
            int athleteIndex = 0;
            int count = remainingNumbersStringArray.length;
            while (true) {
                if (athleteIndex < count) {
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(remainingNumbersStringArray[athleteIndex], String.valueOf(athlete.getNumber()))) {
                        athleteIndex++;
                    } else {
                        break;
                    }
                } else {
                    athleteIndex = -1;
                    break;
                }
            }
            numberPicker.setValue(athleteIndex);
            final AthletesAdapter athletesAdapter = this.adapter;
            // The listener gets the picker itself and reads its index when pressed, so the choice
            // is taken at click time.
            updateButton.setOnClickListener(new UpdateAthleteClickListener(labelInputName, athletesAdapter, numberPicker, athlete, dialog));
            cancelButton.setOnClickListener(new DialogCloseClickListener(dialog, 3));
        }
        return kotlin.Unit.INSTANCE;
    }
}
