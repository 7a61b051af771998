/*
 * Shows tutorial videos as cards in a RecyclerView, one row per entry of the given list, in list
 * order. onCreateViewHolder inflates a row and wraps it in TutorialViewHolder, which looks up its
 * child views once. onBindViewHolder fills those views from the video at that position and
 * attaches a click listener to the card. Text comes from string resources resolved through the
 * stored activity, and the preview from a drawable resource.
 */
package com.bralator.photofinish.view.dotdotdotmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bralator.photofinish.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.core3.ClickDispatcher;
import camera.CameraActivity;

import java.util.List;

public final class TutorialAdapter extends RecyclerView.Adapter {
    public final CameraActivity activity;
    public final Function1<TutorialActivity.TutorialVideo, Unit> onItemClick;
    public final List<TutorialActivity.TutorialVideo> videos;

    public TutorialAdapter(CameraActivity activity, List<TutorialActivity.TutorialVideo> videos, Function1<TutorialActivity.TutorialVideo, Unit> onItemClick) {
        // Throws on a null activity or list; onItemClick is not checked and may be null.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(videos, "videos");
        this.activity = activity;
        // The list is kept by reference, so its size at each getItemCount call sets the row count,
        // and changing it needs a matching adapter notify call.
        this.videos = videos;
        this.onItemClick = onItemClick;
    }

    @Override
    public final int getItemCount() {
        return this.videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int position) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tutorial_video_list_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new TutorialViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TutorialViewHolder tutorialViewHolder = (TutorialViewHolder) holder;
        // titleRes and descriptionRes are string resource ids and previewRes a drawable id; an id
        // missing from the resources throws at bind time.
        tutorialViewHolder.textTitle.setText(this.activity.getString(this.videos.get(position).titleRes));
        tutorialViewHolder.textDescription.setText(this.activity.getString(this.videos.get(position).descriptionRes));
        tutorialViewHolder.imagePreview.setImageResource(this.videos.get(position).previewRes);
        // A new listener is set on every bind, replacing the one from the holder's previous
        // position; it is given this adapter and this holder.
        tutorialViewHolder.cardView.setOnClickListener(new ClickDispatcher(3, this, tutorialViewHolder));
    }

    /**
     * Caches one row's title, description, preview and card views so binding does not search the
     * layout again; each lookup throws when its id is absent from the inflated layout.
     */
    public final class TutorialViewHolder extends RecyclerView.ViewHolder {
        public final TextView textTitle;
        public final TextView textDescription;
        public final ImageView imagePreview;
        public final CardView cardView;

        public TutorialViewHolder(View view) {
            super(view);
            View titleView = view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.textTitle)");
            this.textTitle = (TextView) titleView;
            View descriptionView = view.findViewById(R.id.textDescription);
            Intrinsics.checkNotNullExpressionValue(descriptionView, "itemView.findViewById(R.id.textDescription)");
            this.textDescription = (TextView) descriptionView;
            View previewView = view.findViewById(R.id.imagePreview);
            Intrinsics.checkNotNullExpressionValue(previewView, "view.findViewById(R.id.imagePreview)");
            this.imagePreview = (ImageView) previewView;
            View cardView = view.findViewById(R.id.cardView);
            Intrinsics.checkNotNullExpressionValue(cardView, "view.findViewById(R.id.cardView)");
            this.cardView = (CardView) cardView;
        }
    }
}
