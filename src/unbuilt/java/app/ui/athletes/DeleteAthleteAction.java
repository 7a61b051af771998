package app.ui.athletes;

import android.content.Context;

import app.dialog.DialogActionListener;

import com.bralator.photofinish.R;

import fa.i_2;

import t9.n_2;

import uc.j_2;

import x8.h_2;

/**
 * Builds and shows the delete confirmation for the holder's athlete only when invoked, not when
 * the row is bound.
 */
public final class DeleteAthleteAction extends i_2 implements ea.a_2 {
    public final AthletesAdapter adapter;
    public final AthletesAdapter.AthleteViewHolder viewHolder;

    public DeleteAthleteAction(AthletesAdapter athletesAdapter, AthletesAdapter.AthleteViewHolder athleteViewHolder) {
        super(0);
        this.adapter = athletesAdapter;
        this.viewHolder = athleteViewHolder;
    }

    @Override
    public final Object e() {
        AthletesAdapter adapter = this.adapter;
        h_2 deletingDialog = new h_2(adapter.activity);
        Context context = adapter.activity;
        String modalText = context.getString(R.string.delete_athlete_modal_text);
        fa.h_2.e(modalText, "activity.getString(R.str…elete_athlete_modal_text)");
        AthletesAdapter.AthleteViewHolder viewHolder = this.viewHolder;
        // Both lookups use the holder at the moment the dialog is built, so they reflect the row
        // it currently shows, not the row it showed at bind time.
        String deletingConfirmation = j_2.B1(j_2.B1(modalText, "[name]", adapter.athletes.get(viewHolder.c()).getName(), false), "[number]", String.valueOf(adapter.athletes.get(viewHolder.c()).getNumber()), false);
        deletingDialog.a.g = deletingConfirmation;
        deletingDialog.g(context.getString(R.string.delete_athlete), new DialogActionListener(4, adapter, viewHolder));
        deletingDialog.d(context.getString(R.string.cancel), new app.ui.session.DialogActionListener(4));
        deletingDialog.b();
        return n_2.a;
    }
}
