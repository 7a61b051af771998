/*
 * Handles clicks on a row of the athlete chooser, with the mode picking the action. Mode 0 opens
 * the delete dialog and mode 1 the update dialog, both through BossFragment.handleClick with the
 * fragment's root view. Mode 2, set by the three-argument constructor, selects the row's athlete.
 * In multi-select mode selection toggles the card; otherwise it pops the back stack and hands a
 * one-athlete list to the fragment's onAthletesSelected callback. After a selection, all current
 * items are logged.
 */
package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;
import com.bralator.photofinish.view.common.BossFragment;
import com.bralator.photofinish.view.sessionconfiguration.AthleteLabelFormatter;
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment;
import com.bralator.photofinish.view.sessionconfiguration.DeleteAthleteDialogAction;
import com.bralator.photofinish.view.sessionconfiguration.UpdateAthleteDialogAction;

import java.util.List;

import util.Logger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import com.bralator.photofinish.model.Athlete;

public final class AthleteRowClickListener implements View.OnClickListener {

    /**
     * 0 deletes and 1 updates; any other value, including the 2 set by the second constructor,
     * selects.
     */
    public final int mode;
    public final ChooseAthletesFragment fragment;
    public final ChooseAthletesFragment.AthleteAdapter adapter;
    public final ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder;

    public AthleteRowClickListener(ChooseAthletesFragment fragment, ChooseAthletesFragment.AthleteAdapter adapter, ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    public AthleteRowClickListener(ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder, ChooseAthletesFragment.AthleteAdapter adapter, ChooseAthletesFragment fragment) {
        this.mode = 2;
        this.fragment = fragment;
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.adapter, "this$1");
                Intrinsics.checkNotNullParameter(this.viewHolder, "$viewHolder");
                // The fragment must still have a view; checkNotNull throws when it is null.
                View fragmentView = this.fragment.getView();
                Intrinsics.checkNotNull(fragmentView);
                BossFragment.handleClick(
                        this.fragment,
                        fragmentView,
                        new DeleteAthleteDialogAction(this.viewHolder, this.adapter, this.fragment)
                );
                break;
            case 1:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.adapter, "this$1");
                Intrinsics.checkNotNullParameter(this.viewHolder, "$viewHolder");
                View rootView = this.fragment.getView();
                Intrinsics.checkNotNull(rootView);
                BossFragment.handleClick(
                        this.fragment,
                        rootView,
                        new UpdateAthleteDialogAction(this.viewHolder, this.adapter, this.fragment)
                );
                break;
            default:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.viewHolder, "$viewHolder");
                Intrinsics.checkNotNullParameter(this.adapter, "this$1");

                // In multi-select mode the card's checked state is flipped, and the new state
                // decides the row's value: 1 when checked, 0 when not.
                if (this.fragment.multiSelect) {
                    MaterialCardView card = this.viewHolder.card;
                    card.toggle();
                    // With the spinner shown, only the spinner value is set. Without it, the row's
                    // count is written directly and onSelectionChanged is called.
                    if (this.fragment.showSpinner) {
                        this.viewHolder.spinner.setSpinnerValue(card.isChecked() ? 1 : 0);
                    } else {
                        this.adapter.items.get(this.viewHolder.getAdapterPosition()).count = card.isChecked() ? 1 : 0;
                        this.fragment.onSelectionChanged();
                    }
                } else {
                    // In single-select mode the chooser is popped from the back stack first. Then
                    // the callback receives a list holding only this row's athlete.
                    FragmentActivity activity = this.fragment.getActivity();
                    Intrinsics.checkNotNull(activity);
                    activity.getSupportFragmentManager().popBackStack();
                    List<Athlete> selectedAthletes = CollectionsKt.listOf(this.adapter.items.get(this.viewHolder.getAdapterPosition()).athlete);
                    this.fragment.onAthletesSelected.invoke(selectedAthletes);
                }

                // Logs every item, one per line, formatted by AthleteLabelFormatter. A limit of -1
                // means the list is never truncated.
                Logger.log("selectAthletestyp", "selected athletes:\n ".concat(
                        CollectionsKt.joinToString((Iterable) this.adapter.items, "\n", "", "", -1, "...", AthleteLabelFormatter.INSTANCE)
                ));
                break;
        }
    }
}
