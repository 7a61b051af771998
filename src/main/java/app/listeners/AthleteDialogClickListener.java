/*
 * Handles the save button of the athlete dialog in two ways, chosen by the constructor that built
 * the listener: mode 0 creates a new athlete and appends it to the fragment's selectable list, and
 * mode 1 rewrites the athlete shown in one adapter row. Both modes read the name from the text
 * input and a number from the picker. Both reject an empty name with a toast and leave the dialog
 * open. Otherwise they write the result through AthleteRepository and dismiss the dialog. The
 * three Object fields hold different types in each mode and are cast back in onClick, so each mode
 * must be built through its own constructor.
 */
package app.listeners;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment;

import java.util.ArrayList;

import app.core3.AthleteRepository;
import app.util.DelayUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AthleteDialogClickListener implements View.OnClickListener {

    /**
     * 0 runs the create path; any other value, including the 1 set by the second constructor, runs
     * the edit path.
     */
    public final int mode;
    public final TextInputEditText nameInput;
    /**
     * Mode 0 stores the FragmentActivity here; mode 1 stores the AthleteWithCount being edited.
     */
    public final Object payload;
    public final ChooseAthletesFragment fragment;
    public final NumberPicker numberPicker;
    /**
     * Mode 0 stores the no-athletes instructions TextView here; mode 1 stores the AthleteAdapter.
     */
    public final Object extraA;
    /**
     * Mode 0 stores the no-athletes TextView here; mode 1 stores the row's AthleteViewHolder.
     */
    public final Object extraB;
    public final AlertDialog dialog;

    /**
     * Builds the create-mode listener. The two TextViews are the empty-list messages, which are
     * hidden once an athlete has been added.
     */
    public AthleteDialogClickListener(TextInputEditText nameInput, FragmentActivity activity, ChooseAthletesFragment fragment, NumberPicker numberPicker, TextView textViewNoAthletesInstructions, TextView textViewNoAthletes, AlertDialog dialog) {
        this.mode = 0;
        this.nameInput = nameInput;
        this.payload = activity;
        this.fragment = fragment;
        this.numberPicker = numberPicker;
        this.extraA = textViewNoAthletesInstructions;
        this.extraB = textViewNoAthletes;
        this.dialog = dialog;
    }

    /**
     * Builds the edit-mode listener for one row. The row's current entry supplies the id and count
     * that the edited athlete keeps.
     */
    public AthleteDialogClickListener(
            TextInputEditText nameInput,
            ChooseAthletesFragment fragment,
            NumberPicker numberPicker,
            ChooseAthletesFragment.AthleteWithCount selectableAthlete,
            ChooseAthletesFragment.AthleteAdapter adapter,
            ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder,
            AlertDialog dialog
    ) {
        this.mode = 1;
        this.nameInput = nameInput;
        this.fragment = fragment;
        this.numberPicker = numberPicker;
        this.payload = selectableAthlete;
        this.extraA = adapter;
        this.extraB = viewHolder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                FragmentActivity activity = (FragmentActivity) this.payload;
                TextView textViewNoAthletesInstructions = (TextView) this.extraA;
                TextView textViewNoAthletes = (TextView) this.extraB;

                // Each check throws if its value is null, so a listener built with a missing view
                // fails here before any list or repository change is made.
                Intrinsics.checkNotNullParameter(this.nameInput, "$textInputName");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.numberPicker, "$numberPicker");
                Intrinsics.checkNotNullParameter(textViewNoAthletesInstructions, "$textViewNoAthletesInstructions");
                Intrinsics.checkNotNullParameter(textViewNoAthletes, "$textViewNoAthletes");

                // Only an exactly empty text is rejected; text of spaces passes. On rejection the
                // toast shows and the dialog stays open for correction.
                if (Intrinsics.areEqual(String.valueOf(this.nameInput.getText()), "")) {
                    Toast.makeText(activity, this.fragment.getString(R.string.validator_name), Toast.LENGTH_SHORT).show();
                } else {
                    String name = String.valueOf(this.nameInput.getText());
                    // The picker's value is an index into its displayed strings, and that string
                    // is parsed as the number stored on the athlete. The picker must have
                    // displayed values that are all decimal integers, or this fails. For example,
                    // displayed values 0, 1, 2 with value 2 give 2.
                    String selectedValue = this.numberPicker.getDisplayedValues()[this.numberPicker.getValue()];
                    Intrinsics.checkNotNullExpressionValue(selectedValue, "numberPicker.displayedValues[numberPicker.value]");
                    int penalty = Integer.parseInt(selectedValue);
                    // A fresh id from DelayUtils.randomString(20) marks the new athlete, whereas
                    // the edit path keeps the old id.
                    String id = DelayUtils.randomString(20);
                    Athlete athlete = new Athlete(name, penalty, id);
                    // A new entry starts with count 1 in multi-select mode, so it is selected at
                    // once, and with count 0 otherwise.
                    this.fragment.selectableAthletes.add(new ChooseAthletesFragment.AthleteWithCount(athlete, this.fragment.multiSelect ? 1 : 0));
                    RecyclerView.Adapter adapter = this.fragment.athletesAdapter;
                    // The fragment's adapter must be initialised by now; a null adapter throws an
                    // uninitialised-property exception.
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("athletesAdapter");
                        throw null;
                    }
                    // The entry was appended, so its position is size minus one: with three
                    // entries before the add, position 3 is notified.
                    adapter.notifyItemInserted(this.fragment.selectableAthletes.size() - 1);
                    ArrayList arrayList = AthleteRepository.athletes;
                    AthleteRepository.createAthlete(athlete, this.fragment.requireActivity());
                    // At least one athlete now exists, so both empty-list messages are hidden.
                    textViewNoAthletesInstructions.setVisibility(View.GONE);
                    textViewNoAthletes.setVisibility(View.GONE);
                    this.dialog.dismiss();
                    // Called after the list, adapter and repository are updated, so the selection
                    // logic sees the new entry.
                    this.fragment.onSelectionChanged();
                }
                break;
            default:
                ChooseAthletesFragment.AthleteWithCount selectableAthlete = (ChooseAthletesFragment.AthleteWithCount) this.payload;
                ChooseAthletesFragment.AthleteAdapter adapter = (ChooseAthletesFragment.AthleteAdapter) this.extraA;
                ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder = (ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder) this.extraB;

                Intrinsics.checkNotNullParameter(this.nameInput, "$textInputName");
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.numberPicker, "$numberPicker");
                Intrinsics.checkNotNullParameter(selectableAthlete, "$selectableAthlete");
                Intrinsics.checkNotNullParameter(adapter, "this$1");
                Intrinsics.checkNotNullParameter(viewHolder, "$viewHolder");

                if (Intrinsics.areEqual(String.valueOf(this.nameInput.getText()), "")) {
                    Toast.makeText(this.fragment.requireActivity(), this.fragment.getString(R.string.validator_name), Toast.LENGTH_SHORT).show();
                } else {
                    String name = String.valueOf(this.nameInput.getText());
                    String selectedValue = this.numberPicker.getDisplayedValues()[this.numberPicker.getValue()];
                    Intrinsics.checkNotNullExpressionValue(selectedValue, "numberPicker.displayedValues[numberPicker.value]");
                    int penalty = Integer.parseInt(selectedValue);
                    // The existing id and the old count carry over, so only the name and the
                    // number change.
                    String id = selectableAthlete.athlete.getId();
                    Athlete athlete = new Athlete(name, penalty, id);
                    ChooseAthletesFragment.AthleteWithCount newSelectableAthlete = new ChooseAthletesFragment.AthleteWithCount(athlete, selectableAthlete.count);

                    ArrayList arrayList = AthleteRepository.athletes;
                    // The repository is updated first. Then the adapter's list slot at the row's
                    // current position is replaced and redrawn.
                    AthleteRepository.updateAthlete(newSelectableAthlete.athlete, this.fragment.requireActivity());
                    // getAdapterPosition is read at click time, so the row's present position is
                    // used rather than one captured when the dialog opened.
                    adapter.items.set(viewHolder.getAdapterPosition(), newSelectableAthlete);
                    adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    this.dialog.dismiss();
                }
                break;
        }
    }
}
