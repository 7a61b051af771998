/*
 * Holds a fixed threshold plus two cancellable tasks, one yielding a Long and one yielding a
 * DetectionResult; the constructor requires a non-null activity and stores the threshold and both
 * tasks as given.
 */
package app.core3;

import camera.CameraActivity;
import kotlin.jvm.internal.Intrinsics;
import util.CancellableTask;

public final class CaptureConfig {
    public final CancellableTask<Long> timer;
    public final CancellableTask<DetectionResult> resultSignal;
    public final float threshold;

    public CaptureConfig(CameraActivity activity, long minCaptureTimeMillis, float fixedThreshold, long timeoutMillis, CancellableTask timer, CancellableTask resultSignal) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.threshold = fixedThreshold;
        this.timer = timer;
        this.resultSignal = resultSignal;
    }
}
