/*
 * Carries a CameraDetectionActivity and a fixed action code, so one Runnable class can stand for
 * several separate jobs; run() switches on the code each time it is called.
 */
package app.core3;

import android.widget.Toast;

import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity;

/**
 * Action 0 shows a long toast about the gyroscope; 1, 2 and any other action report a processed
 * frame, skipped frames and an overflow of frames to the run screen.
 */
public final class CameraActivityRunnable implements Runnable {
    public final int action;
    public final CameraDetectionActivity cameraActivity;

    public CameraActivityRunnable(CameraDetectionActivity activity, int action) {
        this.action = action;
        this.cameraActivity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        CameraDetectionActivity activity = this.cameraActivity;
        switch (i) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$cameraActivity");
                Toast.makeText(activity, "Gyro set to low Accuracy!", Toast.LENGTH_LONG).show();
                return;
            case 1:
                // The different parameter names in the null checks do not change behaviour; each
                // check throws if the activity is null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onFrameProcessed();
                return;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onFramesSkipped();
                return;
        }
        // Reached for any action other than 0, 1 or 2, negatives included, so an unknown code
        // reports a frame overflow.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onFramesOverflow();
    }
}
