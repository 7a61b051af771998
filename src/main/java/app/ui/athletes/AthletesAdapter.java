/*
 * Shows a list of Athlete objects as card rows, each with the athlete's name, number, an edit
 * button and a delete button. Each bind attaches a ViewHolderClickListener to both buttons. That
 * listener builds a DeleteAthleteAction or an EditAthleteAction, which open dialogs through the
 * held CameraActivity. The adapter keeps the list reference it was given, so the row count and row
 * contents follow whatever the owner later does to that list.
 */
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

import camera.CameraActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;


/**
 * Adapter to show a list of athletes in a RecyclerView
 */
public final class AthletesAdapter extends RecyclerView.Adapter {
    /**
     * The row actions reach this activity through this field to build dialogs and read strings.
     */
    public final CameraActivity activity;
    public final List<Athlete> athletes;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onNoAthletes;

    public final class AthleteViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView numberText;
        public final Button editButton;
        public final Button deleteButton;
        public final MaterialCardView cardView;

        public AthleteViewHolder(View view) {
            super(view);
            // Each view is looked up once per holder and checked for null. A row layout that lacks
            // one of these ids therefore fails when the holder is built, rather than on bind or
            // click.
            View titleView = view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.textTitle)");
            this.titleText = (TextView) titleView;
            View numberView = view.findViewById(R.id.athleteNumber);
            Intrinsics.checkNotNullExpressionValue(numberView, "itemView.findViewById(R.id.athleteNumber)");
            this.numberText = (TextView) numberView;
            View editView = view.findViewById(R.id.editButton);
            Intrinsics.checkNotNullExpressionValue(editView, "itemView.findViewById(R.id.editButton)");
            this.editButton = (Button) editView;
            View deleteView = view.findViewById(R.id.deleteButton);
            Intrinsics.checkNotNullExpressionValue(deleteView, "itemView.findViewById(R.id.deleteButton)");
            this.deleteButton = (Button) deleteView;
            View cardView = view.findViewById(R.id.cardView);
            Intrinsics.checkNotNullExpressionValue(cardView, "itemView.findViewById(R.id.cardView)");
            this.cardView = (MaterialCardView) cardView;
        }
    }

    /**
     * Only onNoAthletes is null-checked; a null activity or list would fail later, at bind or
     * click time.
     */
    public AthletesAdapter(CameraActivity activity, ArrayList arrayList, kotlin.jvm.functions.Function0<kotlin.Unit> onNoAthletes) {
        Intrinsics.checkNotNullParameter(onNoAthletes, "onNoAthletes");
        this.activity = activity;
        this.athletes = arrayList;
        this.onNoAthletes = onNoAthletes;
    }

    @Override
    public final int getItemCount() {
        return this.athletes.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AthleteViewHolder.
        AthleteViewHolder viewHolder = (AthleteViewHolder) holder;
        List<Athlete> items = this.athletes;
        String athleteName = items.get(position).getName();
        viewHolder.titleText.setText(athleteName);
        String athleteNumber = String.valueOf(items.get(position).getNumber());
        viewHolder.numberText.setText(athleteNumber);
        // Fresh listeners are set on every bind and replace the earlier ones. They hold the
        // holder, not the position, so the actions read the row's current position when clicked.
        ViewHolderClickListener deleteListener = new ViewHolderClickListener(this, viewHolder, 0);
        viewHolder.deleteButton.setOnClickListener(deleteListener);
        ViewHolderClickListener editListener = new ViewHolderClickListener(this, viewHolder, 1);
        viewHolder.editButton.setOnClickListener(editListener);
        // Clears the card's checked icon, so no check mark is drawn if the card becomes checked.
        viewHolder.cardView.setCheckedIcon(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // attachToRoot is false because RecyclerView attaches rows itself. viewType is ignored,
        // since every row uses this one layout.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.athletes_list_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new AthleteViewHolder(inflate);
    }
}
