/*
 * Runnable that applies one of several UI changes to a DebugActivity, picked by the action code
 * stored at construction. The changes are: clearing the time and status text, resetting the shown
 * times to zero, refreshing the whole UI, putting the controls back in their idle layout, or
 * showing a save-finished toast. The views, fragment and adapter used by the chosen branch must
 * already be set. Missing ones throw, except statusText, which is simply skipped when null.
 */
package camera;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralator.photofinish.view.common.DebugActivity;
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity;

import app.firebase.FirebaseHolder;

import kotlin.jvm.internal.Intrinsics;

public final class UiUpdateTask implements Runnable {
    /**
     * 0 clears the texts, 1 zeroes the time and empties the times list, 2 calls updateUi, 3 sets
     * the idle button layout, and any other value shows the toast.
     */
    public final int action;
    public final DebugActivity activity;

    @Override
    public final void run() {
        DebugActivity activity = this.activity;
        switch (this.action) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.getTimeField().setText("");
                    TextView statusText = activity.statusText;
                    // statusText may be null here without error, unlike the time field returned by
                    // getTimeField.
                    if (statusText != null) {
                        statusText.setText("");
                    }
                    return;
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Shows the time formatted from 0, then empties the fragment's times list and
                    // notifies timeAdapter. The notify must come after the clear so the list view
                    // reflects the empty data.
                    activity.getTimeField().setText(FirebaseHolder.formatTime(Long.valueOf(0L)));
                    OngoingSessionActivity.MyFragment fragment = activity.sessionFragment;
                    Intrinsics.checkNotNull(fragment);
                    // sessionFragment must be non-null, or checkNotNull throws
                    // NullPointerException before the list is touched.
                    fragment.times.clear();
                    BaseAdapter adapter = activity.timeAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("timeAdapter");
                        throw null;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            case 2:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.updateUi();
                    return;
                }
            case 3:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    View stopButton = activity.stopButton;
                    Intrinsics.checkNotNull(stopButton);
                    // Visibility 8 is View.GONE and 0 is View.VISIBLE. The stop, pause, resume and
                    // save buttons and the preview image are hidden; the start, fps, exposure,
                    // focus and settings buttons are shown.
                    stopButton.setVisibility(8);
                    View pauseView = activity.pauseButton;
                    Intrinsics.checkNotNull(pauseView);
                    pauseView.setVisibility(8);
                    // pauseButton is read twice: once as a View to hide it, and once as a TextView
                    // to reset its label to "Pause" while it is hidden.
                    TextView pauseButton = activity.pauseButton;
                    Intrinsics.checkNotNull(pauseButton);
                    pauseButton.setText("Pause");
                    View resumeButton = activity.resumeButton;
                    Intrinsics.checkNotNull(resumeButton);
                    resumeButton.setVisibility(8);
                    View saveButton = activity.saveButton;
                    Intrinsics.checkNotNull(saveButton);
                    saveButton.setVisibility(8);
                    ImageView previewImage = activity.previewImage;
                    Intrinsics.checkNotNull(previewImage);
                    previewImage.setVisibility(8);
                    View startButton = activity.startButton;
                    Intrinsics.checkNotNull(startButton);
                    startButton.setVisibility(0);
                    View fpsButton = activity.fpsButton;
                    Intrinsics.checkNotNull(fpsButton);
                    fpsButton.setVisibility(0);
                    View exposureButton = activity.exposureButton;
                    Intrinsics.checkNotNull(exposureButton);
                    exposureButton.setVisibility(0);
                    View focusButton = activity.focusButton;
                    Intrinsics.checkNotNull(focusButton);
                    focusButton.setVisibility(0);
                    View settingsButton = activity.settingsButton;
                    Intrinsics.checkNotNull(settingsButton);
                    settingsButton.setVisibility(0);
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, "Save Finished", 1).show();
                    return;
                }
        }
    }

    /**
     * Arguments come as activity, then code; an unknown code falls through to the toast branch.
     */
    public UiUpdateTask(DebugActivity debugActivity, int i) {
        this.action = i;
        this.activity = debugActivity;
    }
}
