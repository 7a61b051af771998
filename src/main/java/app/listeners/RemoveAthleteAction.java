/*
 * Removes one row from AthletePauseAdapter as a Kotlin no-argument function that returns Unit.
 */
package app.listeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RemoveAthleteAction extends Lambda implements Function0 {
    public final AthletePauseAdapter adapter;
    public final AthletePauseAdapter.AthleteViewHolder viewHolder;

    public RemoveAthleteAction(AthletePauseAdapter athletePauseAdapter, AthletePauseAdapter.AthleteViewHolder athleteViewHolder) {
        super(0);
        this.adapter = athletePauseAdapter;
        this.viewHolder = athleteViewHolder;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AthletePauseAdapter athletePauseAdapter = this.adapter;
        // The entry is removed first, then the holder's position is reported as removed.
        athletePauseAdapter.athletePauseElements.remove(this.viewHolder.getAdapterPosition());
        athletePauseAdapter.notifyItemRemoved(this.viewHolder.getAdapterPosition());
        // The new last row is rebound so binding hides its pause fields; removing the last of 4
        // entries rebinds position 2.
        athletePauseAdapter.notifyItemChanged(athletePauseAdapter.athletePauseElements.size() - 1);
        return Unit.INSTANCE;
    }
}
