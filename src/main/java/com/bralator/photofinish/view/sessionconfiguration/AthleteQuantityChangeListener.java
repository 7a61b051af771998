/*
 * Stores the new count on the item of one athlete row and shows or hides that row's count area. At
 * zero or below it also unchecks the row. It then tells the fragment that the selection changed.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AthleteQuantityChangeListener extends Lambda implements Function1 {
    public final ChooseAthletesFragment.AthleteAdapter adapter;
    public final ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder;
    public final ChooseAthletesFragment fragment;

    public AthleteQuantityChangeListener(
            ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder viewHolder,
            ChooseAthletesFragment.AthleteAdapter adapter,
            ChooseAthletesFragment fragment) {
        super(1);
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object quantity) {
        // The value arrives untyped and is read as any Number, so both Integer and Long inputs are
        // accepted.
        int it = ((Number) quantity).intValue();
        List<ChooseAthletesFragment.AthleteWithCount> items = this.adapter.items;
        ChooseAthletesFragment.AthleteAdapter.AthleteViewHolder holder = this.viewHolder;
        // The row's current adapter position selects which item receives the count.
        items.get(holder.getAdapterPosition()).count = it;
        View countLayout = holder.countLayout;
        if (it <= 0) {
            countLayout.setVisibility(View.GONE);
            holder.selectionCheckBox.setChecked(false);
        } else {
            countLayout.setVisibility(View.VISIBLE);
        }

        // This runs after the count and the views are updated, so the fragment sees the new count.
        this.fragment.onSelectionChanged();
        return Unit.INSTANCE;
    }
}
