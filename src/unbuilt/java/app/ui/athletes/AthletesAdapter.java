package app.ui.athletes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.bralator.photofinish.R;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.view.main.AthletesFragment$e;

import camera.CameraActivity;

import fa.h_2;

import java.util.ArrayList;
import java.util.List;

import t9.n_2;

/**
 * Adapter to show a list of athletes in a RecyclerView
 */
public final class AthletesAdapter extends RecyclerView.Adapter {
    public final CameraActivity activity;
    /**
     * The list is held by reference, not copied; changes to it appear only after the adapter is
     * notified through RecyclerView.
     */
    public final List<Athlete> athletes;
    public final ea.a_2<n_2> onNoAthletes;

    /**
     * Looks up every row view once, when the holder is created, so binding does no view searches.
     */
    public final class AthleteViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView numberText;
        public final Button editButton;
        public final Button deleteButton;
        public final MaterialCardView cardView;

        /**
         * The item layout must contain these five ids with these view types; a view of the wrong
         * type fails its cast here.
         */
        public AthleteViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.textTitle);
            h_2.e(findViewById, "itemView.findViewById(R.id.textTitle)");
            this.titleText = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.athleteNumber);
            h_2.e(findViewById2, "itemView.findViewById(R.id.athleteNumber)");
            this.numberText = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.editButton);
            h_2.e(findViewById3, "itemView.findViewById(R.id.editButton)");
            this.editButton = (Button) findViewById3;
            View findViewById4 = view.findViewById(R.id.deleteButton);
            h_2.e(findViewById4, "itemView.findViewById(R.id.deleteButton)");
            this.deleteButton = (Button) findViewById4;
            View findViewById5 = view.findViewById(R.id.cardView);
            h_2.e(findViewById5, "itemView.findViewById(R.id.cardView)");
            this.cardView = (MaterialCardView) findViewById5;
        }
    }

    public AthletesAdapter(CameraActivity activity, ArrayList arrayList, AthletesFragment$e onNoAthletes) {
        h_2.f(onNoAthletes, "onNoAthletes");
        this.activity = activity;
        this.athletes = arrayList;
        this.onNoAthletes = onNoAthletes;
    }

    @Override
    public final int getItemCount() {
        // Counts the backing list directly, so the list size must match what the adapter was last
        // notified about.
        return this.athletes.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AthleteViewHolder viewHolder = (AthleteViewHolder) holder;
        List<Athlete> items = this.athletes;
        String athleteName = items.get(position).getName();
        viewHolder.titleText.setText(athleteName);
        String athleteNumber = String.valueOf(items.get(position).getNumber());
        viewHolder.numberText.setText(athleteNumber);
        ViewHolderClickListener deleteListener = new ViewHolderClickListener(this, viewHolder, 0);
        viewHolder.deleteButton.setOnClickListener(deleteListener);
        ViewHolderClickListener editListener = new ViewHolderClickListener(this, viewHolder, 1);
        viewHolder.editButton.setOnClickListener(editListener);
        // Clearing the checked icon means a card shows no check mark even if it becomes checked.
        viewHolder.cardView.setCheckedIcon(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        h_2.f(viewGroup, "viewGroup");
        // Inflating with attachToRoot false lets RecyclerView add the row itself while still
        // applying the parent's layout params.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.athletes_list_item, viewGroup, false);
        h_2.e(inflate, "view");
        return new AthleteViewHolder(inflate);
    }
}
