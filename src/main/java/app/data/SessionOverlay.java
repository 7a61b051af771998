/*
 * An Overlay built from two task objects and a SessionActivity, which also keeps a fixed scale
 * value.
 */
package app.data;

import com.bralator.photofinish.view.ongoingsession.SessionActivity;

import tasks.CancelableTask;
import util.CancellableTask;

public final class SessionOverlay extends Overlay {
    public SessionOverlay(final CancellableTask cancel, final CancelableTask measureFully,
                          final SessionActivity activity, final float scale) {
        // The third argument to Overlay is null for every SessionOverlay.
        super(cancel, measureFully, null, activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        this.scale = scale;
    }

    public final float scale;
}
