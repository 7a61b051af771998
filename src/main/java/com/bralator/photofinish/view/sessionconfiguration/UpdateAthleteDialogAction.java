/*
 * Opens an edit dialog for the athlete in one list row, with a name field and a number picker. The
 * picker lists every number from 0 to 999 that no athlete in AthleteRepository uses, plus the
 * selected athlete's own number, and starts on that number. If no number is available, a dialog
 * about the athlete limit is shown instead. AthleteDialogClickListener handles the update button
 * and receives the inputs, the athlete item, the adapter, the holder and the dialog. The cancel
 * button closes the dialog.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;

import java.util.ArrayList;
import java.util.List;

import app.core3.AthleteRepository;
import app.core3.DialogCloseClickListener;

import app.dialog.DialogButtonListener;

import app.listeners.AthleteDialogClickListener;

import util.DialogBuilder;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UpdateAthleteDialogAction extends Lambda implements Function0 {
    public final ChooseAthletesFragment.AthleteAdapter adapter;
    public final ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder;
    public final ChooseAthletesFragment fragment;

    public UpdateAthleteDialogAction(
            ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder,
            ChooseAthletesFragment.AthleteAdapter adapter,
            ChooseAthletesFragment fragment) {
        super(0);
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // The item is captured once here, at the holder's current position, and the same object is
        // later passed to the update listener.
        ChooseAthletesFragment.AthleteWithCount selectedAthlete = this.adapter.items.get(this.viewHolder.getAdapterPosition());
        int[] numbers = new int[1000];
        for (int i = 0; i < 1000; ++i) {
            numbers[i] = i;
        }

        // offer every number no athlete uses yet, plus the selected athlete's own number
        List<Integer> availableNumbers = new ArrayList<>();
        // Each of the 1000 candidates scans the whole athlete list, so the work grows as 1000
        // times the athlete count.
        for (int number : numbers) {
            boolean unused = true;
            for (Object athlete : AthleteRepository.athletes) {
                if (((Athlete) athlete).getNumber() == number) {
                    unused = false;
                    break;
                }
            }

            // The selected athlete's own number stays on offer even though it is in use, so the
            // athlete can keep it. For example, with 0, 1 and 3 in use and the selected athlete on
            // 3, the list starts 2, 3, 4, 5.
            if (unused || number == selectedAthlete.athlete.getNumber()) {
                availableNumbers.add(Integer.valueOf(number));
            }
        }

        List<String> numberLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(availableNumbers, 10));
        for (Integer number : availableNumbers) {
            numberLabels.add(String.valueOf(number.intValue()));
        }

        String[] items = numberLabels.toArray(new String[0]);
        DialogBuilder builder;
        // With no number to offer, a title and message about the athlete limit replace the editor.
        if (items.length == 0) {
            builder = new DialogBuilder(this.fragment.requireContext());
            builder.setTitle(this.fragment.getString(R.string.max_number_of_athletes_reached));
            builder.setMessage(this.fragment.getString(R.string.delete_athletes_to_create_new));
            builder.setPositiveButton(this.fragment.getString(R.string.ok), new DialogButtonListener(25));
            builder.show();
        } else {
            builder = new DialogBuilder(this.fragment.requireContext());
            builder.setView(R.layout.alert_update_athlete);
            AlertDialog dialog = builder.show();
            // Touching outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            View nameView = dialog.findViewById(R.id.textInputName);
            // Each view must exist in the alert_update_athlete layout, otherwise checkNotNull
            // throws.
            Intrinsics.checkNotNull(nameView);
            TextInputEditText nameInput = (TextInputEditText) nameView;
            View pickerView = dialog.findViewById(R.id.numberPicker);
            Intrinsics.checkNotNull(pickerView);
            NumberPicker numberPicker = (NumberPicker) pickerView;
            View updateView = dialog.findViewById(R.id.buttonUpdateAthlete);
            Intrinsics.checkNotNull(updateView);
            MaterialButton updateButton = (MaterialButton) updateView;
            View cancelView = dialog.findViewById(R.id.buttonCancel);
            Intrinsics.checkNotNull(cancelView);
            MaterialButton cancelButton = (MaterialButton) cancelView;
            nameInput.setText((CharSequence) selectedAthlete.athlete.getName());
            // The picker's value is an index into items, and the labels show the numbers; e.g.
            // with items 2, 3, 4, the value 1 displays 3.
            numberPicker.setMaxValue(items.length - 1);
            numberPicker.setMinValue(0);
            numberPicker.setDisplayedValues(items);

            // This finds the index of the athlete's current number label, or -1 if that label is
            // not listed.
            int selectedIndex = 0;
            while (true) {
                if (selectedIndex >= items.length) {
                    selectedIndex = -1;
                    break;
                }
                if (Intrinsics.areEqual(items[selectedIndex], String.valueOf(selectedAthlete.athlete.getNumber()))) {
                    break;
                }
                selectedIndex++;
            }

            numberPicker.setValue(selectedIndex);
            // The listener receives the live name field and picker, so it reads their values when
            // the button is pressed.
            updateButton.setOnClickListener((View.OnClickListener) (new AthleteDialogClickListener(nameInput, this.fragment, numberPicker, selectedAthlete, this.adapter, this.viewHolder, dialog)));
            cancelButton.setOnClickListener((View.OnClickListener) (new DialogCloseClickListener(dialog, 5)));
        }
        return Unit.INSTANCE;
    }
}
