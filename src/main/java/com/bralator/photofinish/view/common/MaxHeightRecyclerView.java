/*
 * Caps the measured height of a RecyclerView instead of letting it grow with its content.
 */
package com.bralator.photofinish.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Limit the height to half of the screen height, and to the parent's limit or exact height
        int maxHeightPx = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        int mode = MeasureSpec.getMode(heightSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            maxHeightPx = Math.min(maxHeightPx, MeasureSpec.getSize(heightSpec));
        }
        // On a 2000 px screen the cap is 1000: UNSPECIFIED gives AT_MOST 1000, AT_MOST 800 gives
        // AT_MOST 800, and EXACTLY 1200 gives EXACTLY 1000, so even an exact parent size is cut to
        // the cap.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, newHeightSpec);
    }
}
