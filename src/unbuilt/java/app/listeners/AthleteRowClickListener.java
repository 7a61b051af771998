package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.w_2;

import com.google.android.material.card.MaterialCardView;
import com.bralator.photofinish.view.common.BossFragment;
import com.bralator.photofinish.view.sessionconfiguration.AthleteLabelFormatter;
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment;
import com.bralator.photofinish.view.sessionconfiguration.DeleteAthleteDialogAction;
import com.bralator.photofinish.view.sessionconfiguration.UpdateAthleteDialogAction;

import java.util.List;

import app.logging.Logger;
import fa.h_2;
import u9.t_2;

/**
 * Mode 0 opens the delete action dialog and mode 1 the update action dialog. Any other mode
 * handles a tap on the row itself; the three-argument constructor sets mode 2.
 */
public final class AthleteRowClickListener implements View.OnClickListener {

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
                h_2.f(this.fragment, "this$0");
                h_2.f(this.adapter, "this$1");
                h_2.f(this.viewHolder, "$viewHolder");
                View fragmentView = this.fragment.K;
                h_2.c(fragmentView);
                BossFragment.showActionDialog(
                        this.fragment,
                        fragmentView,
                        new DeleteAthleteDialogAction(this.viewHolder, this.adapter, this.fragment)
                );
                break;
            case 1:
                h_2.f(this.fragment, "this$0");
                h_2.f(this.adapter, "this$1");
                h_2.f(this.viewHolder, "$viewHolder");
                View rootView = this.fragment.K;
                h_2.c(rootView);
                BossFragment.showActionDialog(
                        this.fragment,
                        rootView,
                        new UpdateAthleteDialogAction(this.viewHolder, this.adapter, this.fragment)
                );
                break;
            default:
                h_2.f(this.fragment, "this$0");
                h_2.f(this.viewHolder, "$viewHolder");
                h_2.f(this.adapter, "this$1");

                // In multi-select mode the card's checked state is the selection. With the spinner
                // shown, the spinner is set to 1 or 0 to match. Without it, the count is written
                // into the item and the selection listeners are called.
                if (this.fragment.multiSelect) {
                    MaterialCardView card = this.viewHolder.card;
                    card.toggle();
                    if (this.fragment.showSpinner) {
                        this.viewHolder.spinner.setSpinnerValue(card.isChecked() ? 1 : 0);
                    } else {
                        this.adapter.items.get(this.viewHolder.c()).count = card.isChecked() ? 1 : 0;
                        this.fragment.onSelectionChanged();
                    }
                } else {
                    // In single-select mode the tapped athlete is passed back right away as a
                    // one-element list.
                    FragmentActivity activity;
                    w_2 completer = this.fragment.w;
                    if (completer == null) {
                        activity = null;
                    } else {
                        activity = (FragmentActivity) completer.c;
                    }
                    h_2.c(activity);
                    activity.p().Q();
                    List selectedAthletes = Logger.singleItemList(this.adapter.items.get(this.viewHolder.c()).athlete);
                    this.fragment.onAthletesSelected.invoke(selectedAthletes);
                }

                // This runs after either branch, so both selection styles are logged.
                Logger.log("selectAthletestyp", "selected athletes:\n ".concat(
                        t_2.x1((Iterable) this.adapter.items, "\n", null, null, AthleteLabelFormatter.INSTANCE, 30)
                ));
                break;
        }
    }
}
