package camera;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralator.photofinish.view.common.DebugActivity;
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity;

import firebase.FirebaseHolder;

import internal.Intrinsics;

/**
 * Runs one UI update on activity, chosen by action; any action other than 0 to 3 shows the save
 * toast. It touches views, so it must run on the UI thread.
 */
public final class UiUpdateTask implements Runnable {
    public final int action;
    public final DebugActivity activity;

    @Override
    public final void run() {
        DebugActivity activity = this.activity;
        switch (this.action) {
            case 0:
                {
                    int state = DebugActivity.DEFAULT_STATE;
                    Intrinsics.f(activity, "this$0");
                    activity.getTimeField().setText("");
                    TextView statusText = activity.statusText;
                    // statusText may be null; the time field is cleared either way.
                    if (statusText != null) {
                        statusText.setText("");
                    }
                    return;
                }
            case 1:
                {
                    int state = DebugActivity.DEFAULT_STATE;
                    Intrinsics.f(activity, "this$0");
                    // The time field shows formatTime(0) while the fragment's times list is
                    // emptied.
                    activity.getTimeField().setText(FirebaseHolder.formatTime(Long.valueOf(0L)));
                    OngoingSessionActivity.MyFragment fragment = activity.sessionFragment;
                    Intrinsics.c(fragment);
                    // The list is cleared before notifyDataSetChanged so the adapter redraws it
                    // empty.
                    fragment.times.clear();
                    BaseAdapter adapter = activity.timeAdapter;
                    if (adapter == null) {
                        Intrinsics.l("timeAdapter");
                        throw null;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            case 2:
                {
                    int state = DebugActivity.DEFAULT_STATE;
                    Intrinsics.f(activity, "this$0");
                    activity.updateUi();
                    return;
                }
            case 3:
                {
                    int state = DebugActivity.CaptureCallback.DEFAULT_STATE;
                    Intrinsics.f(activity, "this$0");
                    // Restores the idle controls: 8 is View.GONE for stop, pause, resume, save and
                    // preview; 0 is View.VISIBLE for start, fps, exposure, focus and settings.
                    View stopButton = activity.stopButton;
                    Intrinsics.c(stopButton);
                    stopButton.setVisibility(8);
                    View pauseView = activity.pauseButton;
                    Intrinsics.c(pauseView);
                    pauseView.setVisibility(8);
                    // The pause button is hidden above and its label reset here, so it reads Pause
                    // the next time it is shown.
                    TextView pauseButton = activity.pauseButton;
                    Intrinsics.c(pauseButton);
                    pauseButton.setText("Pause");
                    View resumeButton = activity.resumeButton;
                    Intrinsics.c(resumeButton);
                    resumeButton.setVisibility(8);
                    View saveButton = activity.saveButton;
                    Intrinsics.c(saveButton);
                    saveButton.setVisibility(8);
                    ImageView previewImage = activity.previewImage;
                    Intrinsics.c(previewImage);
                    previewImage.setVisibility(8);
                    View startButton = activity.startButton;
                    Intrinsics.c(startButton);
                    startButton.setVisibility(0);
                    View fpsButton = activity.fpsButton;
                    Intrinsics.c(fpsButton);
                    fpsButton.setVisibility(0);
                    View exposureButton = activity.exposureButton;
                    Intrinsics.c(exposureButton);
                    exposureButton.setVisibility(0);
                    View focusButton = activity.focusButton;
                    Intrinsics.c(focusButton);
                    focusButton.setVisibility(0);
                    View settingsButton = activity.settingsButton;
                    Intrinsics.c(settingsButton);
                    settingsButton.setVisibility(0);
                    return;
                }
            default:
                {
                    int state = DebugActivity.SaveCallback.DEFAULT_STATE;
                    Intrinsics.f(activity, "this$0");
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, "Save Finished", 1).show();
                    return;
                }
        }
    }

    public UiUpdateTask(DebugActivity debugActivity, int i) {
        this.action = i;
        this.activity = debugActivity;
    }
}
