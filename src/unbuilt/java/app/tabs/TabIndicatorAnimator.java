/*
 * Tab indicator interpolator that moves the indicator's left and right edges at different eased
 * rates, so the indicator stretches toward the destination tab and then catches up.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorAnimator extends TabIndicatorInterpolator {

    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startTab, View endTab, float offset, Drawable drawable) {
        RectF startBounds = TabIndicatorInterpolator.a(tabLayout, startTab);
        RectF endBounds = TabIndicatorInterpolator.a(tabLayout, endTab);

        float leftFraction;
        float rightFraction;

        // At offset 0.5 moving right, the left edge has gone 1 - cos(π/4) ≈ 0.29 of the way and
        // the right edge sin(π/4) ≈ 0.71, so the leading edge runs ahead. Both fractions are 0 at
        // offset 0 and 1 at offset 1.
        if (startBounds.left < endBounds.left) {
            // Moving right.
            double cosineFraction = offset * Math.PI / 2;
            leftFraction = (float) (1 - Math.cos(cosineFraction));
            rightFraction = (float) Math.sin(cosineFraction);
        } else {
            // Moving left.
            double sineFraction = offset * Math.PI / 2;
            leftFraction = (float) Math.sin(sineFraction);
            rightFraction = (float) (1 - Math.cos(sineFraction));
        }

        // Start from the old left bound.
        int left = (int) startBounds.left;
        // Linearly interpolate towards the new left bound.
        left += Math.round(leftFraction * ((int) endBounds.left - left));

        int right = (int) startBounds.right;

        right += Math.round(rightFraction * ((int) endBounds.right - right));

        // Only the horizontal bounds change; top and bottom are kept from the drawable's current
        // bounds.
        drawable.setBounds(left, drawable.getBounds().top, right, drawable.getBounds().bottom);
    }
}
