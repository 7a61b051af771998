/*
 * Handles the update button of the edit dialog. An empty name is rejected with a toast, and the
 * dialog stays open. Otherwise it builds a new Athlete from the typed name, the number shown at
 * the picker's current index and the original athlete's id. It passes that Athlete with the
 * activity to AthleteRepository.updateAthlete and then closes the dialog.
 */
package app.ui.athletes;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;

import app.core3.AthleteRepository;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAthleteClickListener implements View.OnClickListener {
    public final TextInputEditText nameInput;
    public final AthletesAdapter adapter;
    public final NumberPicker numberPicker;
    public final Athlete athlete;
    public final AlertDialog dialog;

    public UpdateAthleteClickListener(TextInputEditText labelInputName, AthletesAdapter athletesAdapter, NumberPicker numberPicker, Athlete athlete, AlertDialog dialog) {
        this.nameInput = labelInputName;
        this.adapter = athletesAdapter;
        this.numberPicker = numberPicker;
        this.athlete = athlete;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatEditText labelInputName = this.nameInput;
        Intrinsics.checkNotNullParameter(labelInputName, "$textInputName");
        AthletesAdapter athletesAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(athletesAdapter, "this$0");
        NumberPicker numberPicker = this.numberPicker;
        Intrinsics.checkNotNullParameter(numberPicker, "$numberPicker");
        Athlete athlete = this.athlete;
        Intrinsics.checkNotNullParameter(athlete, "$athlete");
        // Only an exactly empty name is rejected; a name made only of spaces passes.
        if (Intrinsics.areEqual(String.valueOf(labelInputName.getText()), "")) {
            Toast.makeText(athletesAdapter.activity, athletesAdapter.activity.getString(R.string.validator_name), Toast.LENGTH_SHORT).show();
            return;
        }
        String valueOf = String.valueOf(labelInputName.getText());
        // Maps the picker's index back to its displayed number string. For example, index 2 over
        // "1", "2" and "5" gives "5", which is parsed below to 5.
        String str = numberPicker.getDisplayedValues()[numberPicker.getValue()];
        Intrinsics.checkNotNullExpressionValue(str, "numberPicker.displayedValues[numberPicker.value]");
        // The id comes from the original athlete, so only the name and number differ from it.
        AthleteRepository.updateAthlete(new Athlete(valueOf, Integer.parseInt(str), athlete.getId()), this.adapter.activity);
        // Dismissal runs only after updateAthlete returns; if it throws, the dialog stays open.
        this.dialog.dismiss();
    }
}
