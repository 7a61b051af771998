/*
 * Handles the add-athlete menu item by collecting each athlete number from 0 to 999 that no
 * athlete in AthleteRepository holds, then showing one of two dialogs. When no number is free it
 * shows a message dialog. Otherwise it opens the create-athlete layout and fills its NumberPicker
 * with the free numbers. It then hands the name field, picker, dialog and the two empty-state text
 * views to AthleteDialogClickListener on the create button. The fragment, activity and text views
 * are captured at construction and only passed on.
 */
package app.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.core3.AthleteRepository;
import app.core3.DialogCloseClickListener;
import app.dialog.DialogButtonListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment;
import util.DialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class AddAthleteMenuListener implements MenuItem.OnMenuItemClickListener {
    public final ChooseAthletesFragment chooseAthletesFragment;
    public final FragmentActivity activity;
    public final TextView textViewNoAthletesInstructions;
    public final TextView textViewNoAthletes;

    public AddAthleteMenuListener(ChooseAthletesFragment chooseAthletesFragment,
                                  FragmentActivity activity,
                                  TextView textViewNoAthletesInstructions,
                                  TextView textViewNoAthletes) {
        this.chooseAthletesFragment = chooseAthletesFragment;
        this.activity = activity;
        this.textViewNoAthletesInstructions = textViewNoAthletesInstructions;
        this.textViewNoAthletes = textViewNoAthletes;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ChooseAthletesFragment chooseAthletesFragment = this.chooseAthletesFragment;
        FragmentActivity activity = this.activity;
        TextView textViewNoAthletesInstructions = this.textViewNoAthletesInstructions;
        TextView textViewNoAthletes = this.textViewNoAthletes;

        // Prepare all possible athlete numbers (0...999)
        int[] all = new int[1000];
        for (int i = 0; i < 1000; i++) {
            all[i] = i;
        }
        ArrayList<Integer> elements = new ArrayList<>();
        // Each candidate scans the whole athlete list, so the work grows with 1000 times the
        // number of athletes. A number joins elements only when no athlete has it, so elements
        // stays in ascending order.
        for (int number : all) {
            boolean isNumberTaken = false;
            ArrayList<Athlete> athletes = AthleteRepository.athletes;
            // The list is always a Collection, so the scan is skipped only when it is empty, which
            // leaves every number free.
            if (!(athletes instanceof Collection) || !athletes.isEmpty()) {
                Iterator<Athlete> athleteIterator = athletes.iterator();
                while (athleteIterator.hasNext()) {
                    if (athleteIterator.next().getNumber() == number) {
                        isNumberTaken = true;
                        break;
                    }
                }
            }
            if (!isNumberTaken) {
                elements.add(number);
            }
        }
        // Presized to the number of free numbers; each number becomes its decimal string for the
        // picker.
        ArrayList<String> numberStrings = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(elements, 10));
        Iterator<Integer> numberIterator = elements.iterator();
        while (numberIterator.hasNext()) {
            numberStrings.add(String.valueOf(numberIterator.next().intValue()));
        }
        String[] displayedValues = numberStrings.toArray(new String[0]);
        // Empty only when all 1000 numbers from 0 to 999 are taken.
        boolean isEmpty = displayedValues.length == 0;

        if (isEmpty) {
            final DialogBuilder builder = new DialogBuilder(chooseAthletesFragment.requireContext());
            String message = chooseAthletesFragment.getString(R.string.max_number_of_athletes_reached);
            builder.setTitle(message);
            String messageSuggestion = chooseAthletesFragment.getString(R.string.delete_athletes_to_create_new);
            builder.setMessage(messageSuggestion);
            String maxAthletesOkButtonTitle = chooseAthletesFragment.getString(R.string.ok);
            builder.setPositiveButton(maxAthletesOkButtonTitle, new DialogButtonListener(23));
            builder.show();
        } else {
            final DialogBuilder builder = new DialogBuilder(chooseAthletesFragment.requireContext());
            builder.setView(R.layout.alert_create_athlete);
            // The views are looked up after show(), since the dialog builds its content from the
            // layout then; each requireNonNull throws if the layout lacks that id.
            AlertDialog dialog = builder.show();
            // Tapping outside does not close the dialog, so it ends through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            View nameView = dialog.findViewById(R.id.textInputName);
            Objects.requireNonNull(nameView);
            final TextInputEditText textInputName = (TextInputEditText) nameView;
            View pickerView = dialog.findViewById(R.id.numberPicker);
            Objects.requireNonNull(pickerView);
            final NumberPicker numberPicker = (NumberPicker) pickerView;
            View createButtonView = dialog.findViewById(R.id.buttonCreateAthlete);
            Objects.requireNonNull(createButtonView);
            final MaterialButton createAthleteButton = (MaterialButton) createButtonView;
            View cancelButtonView = dialog.findViewById(R.id.buttonCancel);
            Objects.requireNonNull(cancelButtonView);
            MaterialButton cancelButton = (MaterialButton) cancelButtonView;
            // The picker value is an index into displayedValues, not the athlete number itself.
            // With numbers 0 and 1 taken, index 0 shows "2" and the range runs from 0 to 997.
            numberPicker.setMaxValue(displayedValues.length - 1);
            numberPicker.setMinValue(0);
            numberPicker.setDisplayedValues(displayedValues);
            createAthleteButton.setOnClickListener(new AthleteDialogClickListener(
                    textInputName, activity, chooseAthletesFragment, numberPicker, textViewNoAthletesInstructions, textViewNoAthletes, dialog));
            cancelButton.setOnClickListener(new DialogCloseClickListener(dialog, 4));
        }
        // Returns true in both branches to mark the click as handled.
        return true;
    }
}
