/*
 * Records the moment of a calibration tap and passes it on. On a press, while the fragment accepts
 * taps and calibration is active, it blocks further taps, hides the tap button and cancels the
 * fragment's pending task. It then schedules a CalibrationFragment.MeasureDelayTask with the tap
 * time, the shared delay lists, the calibration counter, and the previous touch and sound times
 * given at construction.
 */
package app.listeners;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import camera.CameraActivity;
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment;
import util.CancellableTask;
import util.Logger;

import java.util.LinkedList;

public final class CalibrationTouchListener implements View.OnTouchListener {
    public final CalibrationFragment calibrationFragment;
    public final CameraActivity activity;
    public final LinkedList measuredTouchDelays;
    public final LinkedList measuredSoundDelays;
    public final kotlin.jvm.internal.Ref.IntRef numberOfCalibrations;
    /**
     * Times from the prior round, fixed for this listener and passed unchanged to the measuring
     * task.
     */
    public final long previousTouchTime;
    public final long previousSoundTime;

    public CalibrationTouchListener(CalibrationFragment calibrationFragment, CameraActivity cameraActivity, LinkedList measuredTouchDelays, LinkedList measuredSoundDelays, kotlin.jvm.internal.Ref.IntRef numberOfCalibrations, long previousTouchTime, long previousSoundTime) {
        this.calibrationFragment = calibrationFragment;
        this.activity = cameraActivity;
        this.measuredTouchDelays = measuredTouchDelays;
        this.measuredSoundDelays = measuredSoundDelays;
        this.numberOfCalibrations = numberOfCalibrations;
        this.previousTouchTime = previousTouchTime;
        this.previousSoundTime = previousSoundTime;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        long previousTouchTime = this.previousTouchTime;
        long previousSoundTime = this.previousSoundTime;

        CalibrationFragment calibrationFragment = this.calibrationFragment;
        CameraActivity cameraActivity = this.activity;
        LinkedList measuredTouchDelays = this.measuredTouchDelays;
        LinkedList measuredSoundDelays = this.measuredSoundDelays;
        kotlin.jvm.internal.Ref.IntRef numberOfCalibrations = this.numberOfCalibrations;

        // Taken first, as the reference point for when the handler began running.
        long nanoTime = SystemClock.elapsedRealtimeNanos();
        // Only a press counts, and only while the fragment is waiting and calibration is active.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && calibrationFragment.readyForTap && calibrationFragment.calibrationActive) {
            // Cleared first, so any later press is ignored until readyForTap is set true again.
            calibrationFragment.readyForTap = false;
            View buttonTabHere = calibrationFragment.buttonTabHere;
            buttonTabHere.setVisibility(View.INVISIBLE);
            CancellableTask cancellableTask = calibrationFragment.pendingTask;
            if (cancellableTask != null) {
                // Marks any pending task cancelled and drops the fragment's reference to it.
                cancellableTask.cancelled = true;
            }
            calibrationFragment.pendingTask = null;
            Logger.log("acctyp6", "ontouch");
            // Event time converted from the uptime clock to the elapsed-realtime clock in nanoseconds
            long delay = (SystemClock.elapsedRealtimeNanos() - (SystemClock.uptimeMillis() * 1000000L)) + (motionEvent.getEventTime() * 1000000L);
            // Usually negative: in the example, 4,990 ms minus 5,000 ms gives -10 ms, expressed in
            // nanoseconds.
            long touchTimeDifference = delay - nanoTime;
            Logger.log("acctyp7", "touchTime - oldTouchTime: " + touchTimeDifference);
            calibrationFragment.runAfterDelay(100L, new CalibrationFragment.MeasureDelayTask(calibrationFragment, cameraActivity, delay, measuredTouchDelays, measuredSoundDelays, numberOfCalibrations, previousTouchTime, previousSoundTime));
        }
        // Every event is consumed, including those that are not a valid press.
        return true;
    }
}
