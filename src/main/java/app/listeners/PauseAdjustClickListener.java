/*
 * Applies the action chosen by the action code to one row of AthletePauseAdapter. Codes 0 to 3
 * step the row's pause seconds or minutes with wrap-around, and any other code removes the row.
 * Each step parses the value shown in the row's text view, then writes the new value both to that
 * text view and to the entry's MinutesSeconds, so view and model change together without a rebind.
 * The row's position is read from the holder at click time.
 */
package app.listeners;

import android.view.View;

import app.data.MinutesSeconds;
import camera.CameraActivity;

import java.util.Objects;

public final class PauseAdjustClickListener implements View.OnClickListener {
    public final int action;
    public final AthletePauseAdapter adapter;
    public final AthletePauseAdapter.AthleteViewHolder viewHolder;

    public PauseAdjustClickListener(AthletePauseAdapter athletePauseAdapter, AthletePauseAdapter.AthleteViewHolder athleteViewHolder, int action) {
        this.action = action;
        this.adapter = athletePauseAdapter;
        this.viewHolder = athleteViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {

        int action = this.action;
        AthletePauseAdapter.AthleteViewHolder athleteViewHolder = this.viewHolder;
        AthletePauseAdapter athletePauseAdapter = this.adapter;
        switch (action) {
            case 0: {
                // requireNonNull holds because the adapter attaches these listeners only for
                // entries that have a pause.
                MinutesSeconds pause = athletePauseAdapter.athletePauseElements.get(athleteViewHolder.getAdapterPosition()).getPause();
                Objects.requireNonNull(pause);
                int value = Integer.parseInt(athleteViewHolder.secondsText.getText().toString());
                // Seconds step down by 5 and wrap below 5 to 55: 20 becomes 15, 3 becomes 55.
                if (value >= 5) {
                    int newValue = value - 5;
                    athleteViewHolder.secondsText.setText(String.valueOf(newValue));
                    pause.seconds = newValue;
                    return;
                } else {
                    athleteViewHolder.secondsText.setText("55");
                    pause.seconds = 55;
                    return;
                }
            }
            case 1: {
                MinutesSeconds pause = athletePauseAdapter.athletePauseElements.get(athleteViewHolder.getAdapterPosition()).getPause();
                Objects.requireNonNull(pause);
                int value = Integer.parseInt(athleteViewHolder.secondsText.getText().toString());
                // Seconds step up by 5 and wrap from 55 or more to 0: 50 becomes 55, 55 becomes 0.
                if (value < 55) {
                    int newValue = value + 5;
                    athleteViewHolder.secondsText.setText(String.valueOf(newValue));
                    pause.seconds = newValue;
                    return;
                } else {
                    athleteViewHolder.secondsText.setText("0");
                    pause.seconds = 0;
                    return;
                }
            }
            case 2: {
                MinutesSeconds pause = athletePauseAdapter.athletePauseElements.get(athleteViewHolder.getAdapterPosition()).getPause();
                Objects.requireNonNull(pause);
                int value = Integer.parseInt(athleteViewHolder.minutesText.getText().toString());
                // Minutes step down by 1 and wrap from 0 to 59: 12 becomes 11.
                if (value > 0) {
                    int newValue = value - 1;
                    athleteViewHolder.minutesText.setText(String.valueOf(newValue));
                    pause.minutes = newValue;
                    return;
                } else {
                    athleteViewHolder.minutesText.setText("59");
                    pause.minutes = 59;
                    return;
                }
            }
            case 3: {
                MinutesSeconds pause = athletePauseAdapter.athletePauseElements.get(athleteViewHolder.getAdapterPosition()).getPause();
                Objects.requireNonNull(pause);
                int value = Integer.parseInt(athleteViewHolder.minutesText.getText().toString());
                // Minutes step up by 1 and wrap from 59 or more to 0: 12 becomes 13.
                if (value < 59) {
                    int newValue = value + 1;
                    athleteViewHolder.minutesText.setText(String.valueOf(newValue));
                    pause.minutes = newValue;
                    return;
                } else {
                    athleteViewHolder.minutesText.setText("0");
                    pause.minutes = 0;
                    return;
                }
            }
            default: {
                View dummyView = athletePauseAdapter.dummyView;
                RemoveAthleteAction removeAthleteAction = new RemoveAthleteAction(athletePauseAdapter, athleteViewHolder);
                // Removal runs through CameraActivity.runOnceForView with the adapter's shared
                // dummyView and a RemoveAthleteAction for this holder.
                CameraActivity.runOnceForView(athletePauseAdapter.activity, dummyView, removeAthleteAction);
                return;
            }
        }
    }
}
