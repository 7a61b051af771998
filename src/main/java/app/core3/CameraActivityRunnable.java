package app.core3;

import android.widget.Toast;

import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity2;

/**
 * Action 0 shows a long toast about the gyroscope; 1, 2 and any other action report a processed
 * frame, skipped frames and an overflow of frames to the run screen.
 */
public final class CameraActivityRunnable implements Runnable {
    public final int action;
    public final OngoingSessionActivity2 cameraActivity;

    public CameraActivityRunnable(OngoingSessionActivity2 activity, int action) {
        this.action = action;
        this.cameraActivity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        OngoingSessionActivity2 ongoingSessionActivity2 = this.cameraActivity;
        switch (i) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter( ongoingSessionActivity2, "$cameraActivity");
                Toast.makeText( ongoingSessionActivity2, "Gyro set to low Accuracy!", Toast.LENGTH_LONG).show();
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ongoingSessionActivity2, "this$0");
                ongoingSessionActivity2.onFrameProcessed();
                return;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ongoingSessionActivity2, "this$0");
                ongoingSessionActivity2.onFramesSkipped();
                return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ongoingSessionActivity2, "this$0");
        ongoingSessionActivity2.onFramesOverflow();
    }
}
