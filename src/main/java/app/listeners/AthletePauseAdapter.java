/*
 * Shows an ordered list of AthletePause entries in a RecyclerView, each either a series-break row
 * or an athlete row with name, number and an optional pause. The list is held by reference and
 * edited in place. Drag moves swap entries inside the ItemTouchHelper callback, and
 * PauseAdjustClickListener, bound per row, changes pause values or starts a RemoveAthleteAction.
 * Three flags fixed at construction decide whether rows show a drag handle, a delete button, and
 * adjustable or read-only pause fields. The pause fields are hidden for whichever entry is last,
 * both when binding and while dragging.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.data.MinutesSeconds;
import camera.CameraActivity;
import com.google.android.material.button.MaterialButton;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;
import handlers.DragHandleTouchListener;
import util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AthletePauseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, so removals and swaps made here change the caller's list as well.
     */
    public final List<AthletePause> athletePauseElements;
    public final CameraActivity activity;
    public final boolean dragEnabled;
    public final boolean adjustablePause;
    public final boolean deletable;
    /**
     * Created once per adapter and passed by each delete click to CameraActivity.runOnceForView.
     */
    public final View dummyView;
    /**
     * Built from the callback below, which allows vertical drags and no swipes.
     */
    public final ItemTouchHelper touchHelper;

    /**
     * Caches each child view of athlete_configuration_item once, so binding does no lookups; a
     * cast throws if a view has another type.
     */
    public final class AthleteViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView dragHandle;
        public final TextView titleText;
        public final TextView numberText;
        public final AppCompatImageView deleteButton;
        public final TextView athleteTitleText;
        public final MaterialButton minutesMinusButton;
        public final TextView minutesText;
        public final MaterialButton minutesPlusButton;
        public final MaterialButton secondsMinusButton;
        public final TextView secondsText;
        public final MaterialButton secondsPlusButton;
        public final TextView minutesTextNotAdjustable;
        public final TextView secondsTextNotAdjustable;
        public final ConstraintLayout athleteItemLayout;
        public final ConstraintLayout seriesBreakLayout;
        public final ConstraintLayout athleteLayout;
        public final ConstraintLayout pauseLayout;
        public final ConstraintLayout pauseNotAdjustableLayout;
        public final View markBorder;
        public final View markBorderSeriesBreak;

        /**
         * A missing id gives null from findViewById, which the casts let through until the field
         * is used.
         */
        public AthleteViewHolder(View view) {
            super(view);

            View layoutAthleteItem = view.findViewById(R.id.layoutAthleteItem);
            this.athleteItemLayout = (ConstraintLayout) layoutAthleteItem;

            View layoutSeriesBreakText = view.findViewById(R.id.layoutSeriesBreakText);
            this.seriesBreakLayout = (ConstraintLayout) layoutSeriesBreakText;

            View layoutAthlete = view.findViewById(R.id.layoutAthlete);
            this.athleteLayout = (ConstraintLayout) layoutAthlete;

            View layoutPause = view.findViewById(R.id.layoutPause);
            this.pauseLayout = (ConstraintLayout) layoutPause;

            View layoutPauseNotAdjustable = view.findViewById(R.id.layoutPauseNotAdjustable);
            this.pauseNotAdjustableLayout = (ConstraintLayout) layoutPauseNotAdjustable;

            View textTitle = view.findViewById(R.id.textTitle);
            this.titleText = (TextView) textTitle;

            View dragHandleView = view.findViewById(R.id.dragHandle);
            this.dragHandle = (AppCompatImageView) dragHandleView;

            View athleteNumber = view.findViewById(R.id.athleteNumber);
            this.numberText = (TextView) athleteNumber;

            View deleteButtonView = view.findViewById(R.id.deleteButton);
            this.deleteButton = (AppCompatImageView) deleteButtonView;

            View titleAthlete = view.findViewById(R.id.titleAthlete);
            this.athleteTitleText = (TextView) titleAthlete;

            View buttonMinutesMinus = view.findViewById(R.id.buttonMinutesMinus);
            this.minutesMinusButton = (MaterialButton) buttonMinutesMinus;

            View textMinutesValue = view.findViewById(R.id.textMinutesValue);
            this.minutesText = (TextView) textMinutesValue;

            View buttonMinutesPlus = view.findViewById(R.id.buttonMinutesPlus);
            this.minutesPlusButton = (MaterialButton) buttonMinutesPlus;

            View buttonSecondsMinus = view.findViewById(R.id.buttonSecondsMinus);
            this.secondsMinusButton = (MaterialButton) buttonSecondsMinus;

            View textSecondsValue = view.findViewById(R.id.textSecondsValue);
            this.secondsText = (TextView) textSecondsValue;

            View buttonSecondsPlus = view.findViewById(R.id.buttonSecondsPlus);
            this.secondsPlusButton = (MaterialButton) buttonSecondsPlus;

            View textMinutesValueNotAdjustable = view.findViewById(R.id.textMinutesValueNotAdjustable);
            this.minutesTextNotAdjustable = (TextView) textMinutesValueNotAdjustable;

            View textSecondsValueNotAdjustable = view.findViewById(R.id.textSecondsValueNotAdjustable);
            this.secondsTextNotAdjustable = (TextView) textSecondsValueNotAdjustable;

            this.markBorder = view.findViewById(R.id.markBorder);
            this.markBorderSeriesBreak = view.findViewById(R.id.markBorderSeriesBreak);
        }
    }

    public AthletePauseAdapter(List<AthletePause> athletePauseElements,
                               CameraActivity activity, boolean dragEnabled, boolean adjustablePause, boolean deletable) {
        this.athletePauseElements = athletePauseElements;
        this.activity = activity;
        this.dragEnabled = dragEnabled;
        this.adjustablePause = adjustablePause;
        this.deletable = deletable;

        this.dummyView = new View(activity);

        // Drag flags UP and DOWN with swipe flags 0, so no row can be swiped away; onSwiped is
        // left empty.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
                // Both positions are read before the swap, so fromPosition is the dragged row's
                // current slot and toPosition the slot it takes.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                AthletePauseAdapter thisAdapter = AthletePauseAdapter.this;

                // If any entry has no pause, the visibility changes below are skipped and both
                // rows keep what binding last set.
                boolean allHavePauses = true;
                for (AthletePause element : thisAdapter.athletePauseElements) {
                    if (element.getPause() == null) {
                        allHavePauses = false;
                        break;
                    }
                }

                List<AthletePause> elements = thisAdapter.athletePauseElements;

                // The pause row is hidden for whichever item ends up last
                if (allHavePauses) {
                    // This runs before the swap. The dragged holder takes the target's slot, so it
                    // loses its pause row if that slot is the last one. The target gets the same
                    // check against the dragged holder's slot. The pause row is the one binding
                    // shows: the steppers when pauses are adjustable, else the read-only row.
                    AthleteViewHolder dragged = (AthleteViewHolder) viewHolder;
                    AthleteViewHolder other = (AthleteViewHolder) target;
                    View draggedPause = thisAdapter.adjustablePause ? dragged.pauseLayout : dragged.pauseNotAdjustableLayout;
                    View targetPause = thisAdapter.adjustablePause ? other.pauseLayout : other.pauseNotAdjustableLayout;
                    if (target.getAdapterPosition() == elements.size() - 1) {
                        draggedPause.setVisibility(View.GONE);
                    } else {
                        draggedPause.setVisibility(View.VISIBLE);
                    }
                    int vhPosition = ((AthleteViewHolder) viewHolder).getAdapterPosition();
                    if (vhPosition == elements.size() - 1) {
                        targetPause.setVisibility(View.GONE);
                    } else {
                        targetPause.setVisibility(View.VISIBLE);
                    }
                }

                // Swapping the two entries and reporting the move keeps the list and the adapter
                // positions in step. For example, dragging slot 2 onto slot 3 swaps those entries
                // and moves item 2 to 3. Returning true tells ItemTouchHelper the move took place.
                Collections.swap(elements, toPosition, fromPosition);
                thisAdapter.notifyItemMoved(fromPosition, toPosition);
                Logger.log("recyclertyp", "onMove");
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Restores the scale and the alpha lowered in onSelectedChanged once the row is
                // released.
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // State 2 is ItemTouchHelper.ACTION_STATE_DRAG, so only a picked-up row fades to
                // 70 percent opacity.
                if (actionState == 2) {
                    View view = null;
                    if (viewHolder != null) {
                        view = viewHolder.itemView;
                    }
                    if (view != null) {
                        view.setAlpha(0.7f);
                    }
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        this.touchHelper = new ItemTouchHelper(callback);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must already match whenever a
        // notify call is made.
        return this.athletePauseElements.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.athlete_configuration_item, viewGroup, false);
        AthleteViewHolder viewHolder = new AthleteViewHolder(itemView);
        // The flags are final, so hiding these once per created holder is enough; binding never
        // shows them again.
        if (!this.deletable) {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        if (!this.dragEnabled) {
            viewHolder.dragHandle.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AthleteViewHolder athleteViewHolder = (AthleteViewHolder) holder;
        // Each bind attaches a fresh DragHandleTouchListener for this holder and adapter.
        DragHandleTouchListener dragHandleTouchListener = new DragHandleTouchListener(1, this, athleteViewHolder);

        athleteViewHolder.dragHandle.setOnTouchListener(dragHandleTouchListener);

        // Recycled holders keep the visibility of their last row, so every optional part is reset
        // to its default before this entry's state is applied.
        ConstraintLayout athleteItem = athleteViewHolder.athleteItemLayout;
        athleteItem.setVisibility(View.VISIBLE);
        ConstraintLayout seriesBreak = athleteViewHolder.seriesBreakLayout;
        seriesBreak.setVisibility(View.GONE);
        ConstraintLayout athleteLayout = athleteViewHolder.athleteLayout;
        athleteLayout.setVisibility(View.VISIBLE);
        ConstraintLayout pauseLayout = athleteViewHolder.pauseLayout;
        pauseLayout.setVisibility(View.GONE);
        ConstraintLayout pauseNotAdjustableLayout = athleteViewHolder.pauseNotAdjustableLayout;
        pauseNotAdjustableLayout.setVisibility(View.GONE);
        TextView athleteTitleText = athleteViewHolder.athleteTitleText;
        athleteTitleText.setVisibility(View.GONE);
        View markBorder = athleteViewHolder.markBorder;
        markBorder.setVisibility(View.GONE);
        View markBorderSeriesBreak = athleteViewHolder.markBorderSeriesBreak;
        markBorderSeriesBreak.setVisibility(View.GONE);

        List<AthletePause> elements = this.athletePauseElements;

        // A marked entry gets the border that matches its kind, the series-break border or the
        // athlete border.
        if (elements.get(position).isMarked()) {
            if (elements.get(position).isSeriesBreak()) {
                markBorderSeriesBreak.setVisibility(View.VISIBLE);
            } else {
                markBorder.setVisibility(View.VISIBLE);
            }
        }
        // A series break shows only its own layout; name, number, pause fields and the delete
        // listener are left as they were.
        if (elements.get(position).isSeriesBreak()) {
            athleteItem.setVisibility(View.GONE);
            seriesBreak.setVisibility(View.VISIBLE);
        } else {
            Athlete athlete = elements.get(position).getAthlete();
            // Entries that are not series breaks must carry an athlete; requireNonNull throws
            // otherwise.
            Objects.requireNonNull(athlete);
            String name = athlete.getName();
            athleteViewHolder.titleText.setText(name);
            String numberString = String.valueOf(athlete.getNumber());
            athleteViewHolder.numberText.setText(numberString);

            // The pause title appears for any entry with a pause, but the pause fields stay hidden
            // on the last row. In a list of 4, only positions 0 to 2 show them.
            if (elements.get(position).getPause() != null) {
                MinutesSeconds pause = elements.get(position).getPause();
                Objects.requireNonNull(pause);
                athleteTitleText.setVisibility(View.VISIBLE);
                if (this.adjustablePause) {
                    if (position != elements.size() - 1) {
                        pauseLayout.setVisibility(View.VISIBLE);
                    }
                    // These text views are set from the model here and later read back by
                    // PauseAdjustClickListener as the current value.
                    athleteViewHolder.minutesText.setText(String.valueOf(pause.minutes));
                    athleteViewHolder.secondsText.setText(String.valueOf(pause.seconds));
                    // Codes 0 to 3 select seconds minus, seconds plus, minutes minus and minutes
                    // plus. Each listener reads the row's position at click time, so it follows
                    // moves made after binding.
                    athleteViewHolder.secondsMinusButton.setOnClickListener(new PauseAdjustClickListener(this, athleteViewHolder, 0));
                    athleteViewHolder.secondsPlusButton.setOnClickListener(new PauseAdjustClickListener(this, athleteViewHolder, 1));
                    athleteViewHolder.minutesMinusButton.setOnClickListener(new PauseAdjustClickListener(this, athleteViewHolder, 2));
                    athleteViewHolder.minutesPlusButton.setOnClickListener(new PauseAdjustClickListener(this, athleteViewHolder, 3));
                } else {
                    if (position != elements.size() - 1) {
                        pauseNotAdjustableLayout.setVisibility(View.VISIBLE);
                    }
                    athleteViewHolder.minutesTextNotAdjustable.setText(String.valueOf(pause.minutes));
                    athleteViewHolder.secondsTextNotAdjustable.setText(String.valueOf(pause.seconds));
                }
            }
            // Code 4 falls to the listener's default branch, which removes this entry.
            athleteViewHolder.deleteButton.setOnClickListener(new PauseAdjustClickListener(this, athleteViewHolder, 4));
        }
    }
}
