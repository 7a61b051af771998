/*
 * Builds and shows the confirmation dialog for deleting one athlete row. The row's current adapter
 * position picks the athlete, whose name and number fill the template text. The confirm button
 * passes the adapter and holder on to DialogActionListener, and the cancel button gets a
 * DialogButtonListener.
 */
package app.ui.athletes;

import android.content.Context;

import app.dialog.DialogActionListener;

import com.bralator.photofinish.R;



import kotlin.text.StringsKt;

import util.DialogBuilder;

public final class DeleteAthleteAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final AthletesAdapter adapter;
    public final AthletesAdapter.AthleteViewHolder viewHolder;

    public DeleteAthleteAction(AthletesAdapter athletesAdapter, AthletesAdapter.AthleteViewHolder athleteViewHolder) {
        super(0);
        this.adapter = athletesAdapter;
        this.viewHolder = athleteViewHolder;
    }

    @Override
    public final Object invoke() {
        AthletesAdapter adapter = this.adapter;
        DialogBuilder deletingDialog = new DialogBuilder(adapter.activity);
        Context context = adapter.activity;
        String modalText = context.getString(R.string.delete_athlete_modal_text);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(modalText, "activity.getString(R.str…elete_athlete_modal_text)");
        AthletesAdapter.AthleteViewHolder viewHolder = this.viewHolder;
        // Both replacements are literal, case-sensitive and applied to every occurrence. For
        // example, the template "Delete [name] #[number]?" for an athlete named Alpha with number
        // 12 becomes "Delete Alpha #12?".
        String deletingConfirmation = StringsKt.replace(StringsKt.replace(modalText, "[name]", adapter.athletes.get(viewHolder.getAdapterPosition()).getName(), false), "[number]", String.valueOf(adapter.athletes.get(viewHolder.getAdapterPosition()).getNumber()), false);
        deletingDialog.setMessage(deletingConfirmation);
        // The confirm button's work is handed to DialogActionListener, which receives the adapter
        // and the holder so it can find the row when the button is pressed.
        deletingDialog.setPositiveButton(context.getString(R.string.delete_athlete), new DialogActionListener(4, adapter, viewHolder));
        deletingDialog.setNegativeButton(context.getString(R.string.cancel), new app.dialog.DialogButtonListener(4));
        deletingDialog.show();
        // Returns Unit because the class implements Kotlin's Function0.
        return kotlin.Unit.INSTANCE;
    }
}
