/*
 * Shows a confirmation dialog for deleting the athlete in one list row, naming the athlete by name
 * and number. Confirming is handed to DeleteAthleteClickListener along with the adapter, the row
 * holder and the fragment, and cancelling uses a plain button listener.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.bralator.photofinish.R;

import java.util.List;

import deletion.DeleteAthleteClickListener;

import app.dialog.DialogButtonListener;

import util.DialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class DeleteAthleteDialogAction extends Lambda implements Function0 {
    public final ChooseAthletesFragment fragment;
    public final ChooseAthletesFragment.AthleteAdapter adapter;
    public final ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder;

    public DeleteAthleteDialogAction(ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder,
                                     ChooseAthletesFragment.AthleteAdapter adapter, ChooseAthletesFragment fragment) {
        super(0);
        this.fragment = fragment;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final Object invoke() {
        DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
        String message = this.fragment.getString(R.string.delete_athlete_modal_text);
        List<ChooseAthletesFragment.AthleteWithCount> items = this.adapter.items;
        ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder holder = this.viewHolder;
        // The athlete is read from the adapter's items at the holder's current position, so the
        // text names the row as it is when the dialog opens. The [name] and [number] markers in
        // the string resource are replaced with that athlete's values.
        message = StringsKt.replace(message, "[name]", items.get(holder.getAdapterPosition()).athlete.getName(), false);
        message = StringsKt.replace(message, "[number]", String.valueOf(this.adapter.items.get(holder.getAdapterPosition()).athlete.getNumber()), false);
        builder.setMessage(message);
        String deleteText = this.fragment.getString(R.string.delete_athlete);
        // The dialog deletes nothing itself; it passes the adapter, holder and fragment to the
        // positive-button listener.
        DeleteAthleteClickListener deleteListener = new DeleteAthleteClickListener(this.adapter, holder, this.fragment, 1);
        builder.setPositiveButton(deleteText, deleteListener);
        builder.setNegativeButton(this.fragment.getString(R.string.cancel), new DialogButtonListener(24));
        builder.show();
        return Unit.INSTANCE;
    }
}
