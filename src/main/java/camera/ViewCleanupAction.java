/*
 * Zero-argument Kotlin function that, when invoked, puts FALSE for its view into the pendingViews
 * map of the stored CameraActivity and returns Unit.
 */
package camera;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ViewCleanupAction extends Lambda implements Function0 {
    public final CameraActivity owner;
    public final View view;

    @Override
    public final Object invoke() {
        try {
            // Exceptions from put are ignored, so invoke returns Unit even when the map update
            // fails.
            owner.pendingViews.put(view, Boolean.FALSE);
        } catch (Exception e) {
            // Failures are ignored.
        }
        return Unit.INSTANCE;
    }

    public ViewCleanupAction(CameraActivity owner, View view) {
        super(0);
        this.owner = owner;
        this.view = view;
    }
}
