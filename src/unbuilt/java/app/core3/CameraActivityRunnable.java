package app.core3;

import android.widget.Toast;

import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity2;

/**
 * Action 0 shows a long toast, 1 resets the session and 2 stops it.
 */
public final class CameraActivityRunnable implements Runnable {
    public final int action;
    public final OngoingSessionActivity2 cameraActivity;

    public CameraActivityRunnable(OngoingSessionActivity2 activity2, int i) {
        this.action = i;
        this.cameraActivity = activity2;
    }

    @Override
    public final void run() {
        int i = this.action;
        OngoingSessionActivity2 ongoingSessionActivity2 = this.cameraActivity;
        switch (i) {
            case 0:
                fa.h_2.f( ongoingSessionActivity2, "$cameraActivity");
                Toast.makeText( ongoingSessionActivity2, "Gyro set to low Accuracy!", 1).show();
                return;
            case 1:
                fa.h_2.f(ongoingSessionActivity2, "this$0");
                ongoingSessionActivity2.onSessionReset();
                return;
            case 2:
                fa.h_2.f(ongoingSessionActivity2, "this$0");
                ongoingSessionActivity2.onSessionStop();
                return;
        }
        // Any action other than 0, 1 or 2 ends up here and starts the session.
        fa.h_2.f(ongoingSessionActivity2, "this$0");
        ongoingSessionActivity2.onSessionStart();
    }
}
