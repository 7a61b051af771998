/*
 * Runnable that rewrites the DebugActivity stats TextView. The correct and wrong counts and the
 * maximum error are read from the activity when run() executes; the two time differences and the
 * FPS range text were captured at construction.
 */
package camera;

import android.widget.TextView;

import com.bralator.photofinish.view.common.DebugActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FpsStatusUpdater implements Runnable {
    public final DebugActivity activity;
    public final long otherTimeDiff;
    public final StringBuilder possibleFpsRangesBuilder;
    public final long timeDiff;

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Intrinsics.checkNotNullParameter(this.possibleFpsRangesBuilder, "$possibleFpsRangesBuilder");
        TextView textView = this.activity.statsText;
        Intrinsics.checkNotNull(textView);
        StringBuilder sb = new StringBuilder();
        // No separator comes before TimeD or timeDiff2. Example: counts 5 and 1, diffs 40 and 42
        // give "Correct: 5 Wrong: 1 MaxEr: …TimeD: 40timeDiff2: 42", then a newline and the range
        // text.
        sb.append("Correct: ").append(this.activity.correctCount).append(" Wrong: ").append(this.activity.wrongCount).append(" MaxEr: ").append(this.activity.maxError).append("TimeD: ").append(this.timeDiff).append("timeDiff2: ").append(this.otherTimeDiff).append("\n").append(this.possibleFpsRangesBuilder);
        textView.setText(sb.toString());
    }

    /**
     * Arguments come as activity, timeDiff, otherTimeDiff, then the builder. The builder is kept
     * as the same object, so anything appended to it before run() also appears.
     */
    public FpsStatusUpdater(DebugActivity debugActivity, long timeDiff, long otherTimeDiff, StringBuilder sb) {
        this.activity = debugActivity;
        this.timeDiff = timeDiff;
        this.otherTimeDiff = otherTimeDiff;
        this.possibleFpsRangesBuilder = sb;
    }
}
