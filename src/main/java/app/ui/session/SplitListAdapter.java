/*
 * Binds a list of SplitData into rows built from list_item_single_split for the camera screen, one
 * row per split. A row shows a label and a formatted time. It can also show before and after
 * images, each with a text giving its offset from the split time, plus a delete button. Delete
 * clicks go to ClickDispatcher with code 5, this adapter and the row's holder. The adapter keeps
 * the same list object it was given, so changes made elsewhere appear only after a notify call
 * such as SplitRefreshAction's.
 */
package app.ui.session;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.bralator.photofinish.R;
import com.bralator.photofinish.service.SplitData;

import camera.CameraActivity;

import app.core3.ClickDispatcher;
import util.Logger;
import app.firebase.FirebaseHolder;
import app.util.DelayUtils;
import util.FeatureFlags;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SplitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final CameraActivity activity;
    public final List<SplitData> splits;
    public final String sessionId;
    public final int runIndex;

    /**
     * The holder looks up its nine views once when created, so binding only sets their contents.
     */
    public final class SplitViewHolder extends RecyclerView.ViewHolder {
        public final TextView descriptionView;
        public final TextView timeView;
        public final MaterialButton deleteButton;
        public final TextView beforeView;
        public final TextView afterView;
        public final ImageView beforeImage;
        public final ImageView afterImage;
        public final TextView beforeTitle;
        public final TextView afterTitle;

        public SplitViewHolder(View view) {
            super(view);
            View descriptionView = view.findViewById(R.id.text_view_split_description);
            this.descriptionView = (TextView) descriptionView;

            View timeView = view.findViewById(R.id.text_view_split_time);
            this.timeView = (TextView) timeView;

            View deleteButton = view.findViewById(R.id.deleteButton);
            this.deleteButton = (MaterialButton) deleteButton;

            View beforeView = view.findViewById(R.id.text_view_before_description);
            this.beforeView = (TextView) beforeView;

            View afterView = view.findViewById(R.id.text_view_after_description);
            this.afterView = (TextView) afterView;

            View beforeImage = view.findViewById(R.id.image_view_before);
            this.beforeImage = (ImageView) beforeImage;

            View afterImage = view.findViewById(R.id.image_view_after);
            this.afterImage = (ImageView) afterImage;

            View beforeTitle = view.findViewById(R.id.text_view_before_title);
            this.beforeTitle = (TextView) beforeTitle;

            View afterTitle = view.findViewById(R.id.text_view_after_title);
            this.afterTitle = (TextView) afterTitle;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(this.activity).inflate(R.layout.list_item_single_split, parent, false);
        return new SplitViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position){
        String str;
    // This cast holds because onCreateViewHolder creates only SplitViewHolder.
    SplitViewHolder splitViewHolder = (SplitViewHolder) viewHolder;
    SplitData splitData = this.splits.get(position);

        // a single split cannot be deleted
        if (this.splits.size() <= 1) {
        // INVISIBLE keeps the button's space, so rows line up whether or not deletion is offered.
        splitViewHolder.deleteButton.setVisibility(View.INVISIBLE);
    } else {
        splitViewHolder.deleteButton.setVisibility(View.VISIBLE);
        splitViewHolder.deleteButton.setOnClickListener(new ClickDispatcher(5, this, splitViewHolder));
    }
    // the last entry is the final time, the others are numbered splits
    if (position == this.splits.size() - 1) {
        str = this.activity.getString(R.string.csv_time);
    } else {
        // The number is 1-based. With three splits, positions 0 and 1 show 1 and 2, and position 2
        // gets the time label.
        String string = this.activity.getString(R.string.split_x);
        str = StringsKt.replace(string, "[x]", String.valueOf(position + 1), false);
    }
    // When the flag is on, the label is replaced by the after shutter speed divided by 1e6 with
    // one decimal; for example, 8,300,000 shows "EXP: 8.3ms". String.format uses the default
    // locale, so the decimal separator can be a comma.
    if (FeatureFlags.showExposure) {
        splitData.getShutterSpeedBefore();
        String format = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(splitData.getShutterSpeedAfter() / 1E06)}, 1));
        str = "EXP: " + format + "ms";
    }
    splitViewHolder.descriptionView.setText(str);
    String time = FirebaseHolder.formatTime(splitData.getTime());
    splitViewHolder.timeView.setText(time);
    Logger.debug("splittyp", "timeBefore: " + splitData.getDeltaBefore() + ", timeAfter: " + splitData.getDeltaAfter());
    // A missing delta hides its text with GONE, which collapses the space. Images use INVISIBLE
    // instead.
    if (splitData.getDeltaBefore() == null) {
        splitViewHolder.beforeView.setVisibility(View.GONE);
    } else {
        String beforeText = this.activity.getString(R.string.this_image_was_taken_before);
        // In the before text, [time] becomes the split time minus deltaBefore and [delta] becomes
        // deltaBefore. For example, time 12000 and delta 40 put 11960 in [time].
        splitViewHolder.beforeView.setText(StringsKt.replace(StringsKt.replace(beforeText, "[time]", FirebaseHolder.formatTime(Long.valueOf(splitData.getTime() - splitData.getDeltaBefore().longValue())), false), "[delta]", FirebaseHolder.formatTime(splitData.getDeltaBefore()), false));
        splitViewHolder.beforeView.setVisibility(View.VISIBLE);
    }
    if (splitData.getDeltaAfter() == null) {
        splitViewHolder.afterView.setVisibility(View.GONE);
    } else {
        String afterText = this.activity.getString(R.string.this_image_was_taken_after);
        // In the after text, [time] becomes the split time plus deltaAfter, so time 12000 and
        // delta 40 put 12040 in [time].
        splitViewHolder.afterView.setText(StringsKt.replace(StringsKt.replace(afterText, "[time]", FirebaseHolder.formatTime(Long.valueOf(splitData.getDeltaAfter().longValue() + splitData.getTime())), false), "[delta]", FirebaseHolder.formatTime(splitData.getDeltaAfter()), false));
        splitViewHolder.afterView.setVisibility(View.VISIBLE);
    }
    if (splitData.getImageBefore() != null) {
        ImageView imageView = splitViewHolder.beforeImage;
        // The image is decoded again on each bind, and this adapter keeps no cache of it.
        Bitmap bitmap = DelayUtils.decodeBitmap(splitData.getImageBefore());
        imageView.setImageBitmap(bitmap);
        splitViewHolder.beforeImage.setVisibility(View.VISIBLE);
    } else {
        // INVISIBLE keeps the slot, so the other image stays in its place.
        splitViewHolder.beforeImage.setVisibility(View.INVISIBLE);
    }
    if (splitData.getImageAfter() != null) {
        ImageView imageView = splitViewHolder.afterImage;
        Bitmap bitmap = DelayUtils.decodeBitmap(splitData.getImageAfter());
        imageView.setImageBitmap(bitmap);
        splitViewHolder.afterImage.setVisibility(View.VISIBLE);
    } else {
        splitViewHolder.afterImage.setVisibility(View.INVISIBLE);
    }
        // The titles are hidden when either image is missing.
        int titleVisibility = splitData.getImageBefore() == null || splitData.getImageAfter() == null ? View.GONE : View.VISIBLE;
        splitViewHolder.beforeTitle.setVisibility(titleVisibility);
        splitViewHolder.afterTitle.setVisibility(titleVisibility);
    }

    @Override
    public final int getItemCount(){
        return this.splits.size();
    }

    /**
     * The list passed in is used as it is, not copied, and its size sets the item count.
     */
    public SplitListAdapter(CameraActivity cameraActivity, ArrayList arrayList, String str, int i) {
        this.activity = cameraActivity;
        this.splits = arrayList;
        this.sessionId = str;
        this.runIndex = i;
    }
}
