/*
 * Handles the detection of one calibration tap's sound. The detection time minus the touch time
 * gives a sound delay, which is added to a shared list, and the progress text shows how many taps
 * of the target are done. Until the list reaches the target held in the shared counter, each call
 * re-enables the tap button after 500 ms. At the target, the sound and accelerometer delay lists
 * are trimmed and averaged. A large gap from the previous calibration raises the target and
 * continues. Too wide a spread clears both lists and restarts. Otherwise the averages are saved to
 * preferences and uploaded.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bralator.photofinish.R;

import app.core3.AudioCalibrationData;
import app.core3.PrefsHelper;

import camera.CameraActivity;

import app.dialog.DialogButtonListener;

import util.Logger;

import reporting.ReportedException;

import app.util.DelayUtils;
import app.common.DeviceUtils;
import util.DialogBuilder;
import util.FeatureFlags;
import util.ToastRunnable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public final class CalibrationResultHandler extends Lambda implements Function1 {
    public final long touchTime;
    public final CalibrationFragment fragment;
    /**
     * Holds one sound delay per tap, in nanoseconds, and is shared across calls; this class
     * appends to it and clears it when the spread check fails.
     */
    public final LinkedList<Long> measuredSoundDelays;
    /**
     * Holds the target number of taps; because it is a shared reference, raising it here changes
     * the target that later calls see.
     */
    public final Ref.IntRef counter;
    public final CameraActivity activity;
    /**
     * Touch delay in nanoseconds, used only in the debug toast.
     */
    public final long touchDelay;
    /**
     * Accelerometer delays in nanoseconds; this class never adds to this list, it only reads it
     * and clears it on failure.
     */
    public final LinkedList<Long> measuredAccelDelays;
    /**
     * Expected delays from an earlier calibration, in nanoseconds, compared with the new averages
     * to decide whether more taps are needed.
     */
    public final long expectedSoundDelay;
    public final long expectedAccelDelay;


    public CalibrationResultHandler(long touchTime, CalibrationFragment fragment, LinkedList<Long> measuredSoundDelays, Ref.IntRef counter, CameraActivity activity, long touchDelay, LinkedList<Long> measuredAccelDelays, long expectedSoundDelay, long expectedAccelDelay) {
        super(1);
        this.touchTime = touchTime;
        this.fragment = fragment;
        this.measuredSoundDelays = measuredSoundDelays;
        this.counter = counter;
        this.activity = activity;
        this.touchDelay = touchDelay;
        this.measuredAccelDelays = measuredAccelDelays;
        this.expectedSoundDelay = expectedSoundDelay;
        this.expectedAccelDelay = expectedAccelDelay;
    }

    @Override
    public final Object invoke(Object soundTime) {
        // Both times share one unit, nanoseconds, given the division by 1_000_000 for milliseconds
        // below; a detection at 1_050_000_000 after a touch at 1_000_000_000 gives a 50 ms delay.
        long measuredDelaySound = ((Number) soundTime).longValue() - this.touchTime;
        Logger.log(this.fragment.logTag, "measuredDelaySound: " + measuredDelaySound);

        this.measuredSoundDelays.add(measuredDelaySound);

        this.fragment.getProgressView().setVisibility(View.VISIBLE);
        
        TextView progressText = this.fragment.progressTextView;
        // The call throws if the view was never set, so the null assignment after it never runs.
        if (progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressTextView");
            progressText = null;
        }
        
        String progressMessage = this.fragment.getString(R.string.calibrations_completed);
        // The [x] and [y] markers in the string become the done count and the target, e.g. 3 and
        // 10 for the third of ten taps.
        progressMessage = StringsKt.replace(progressMessage, "[x]", String.valueOf(this.measuredSoundDelays.size()), false);
        progressMessage = StringsKt.replace(progressMessage, "[y]", String.valueOf(this.counter.element), false);
        progressText.setText((CharSequence) progressMessage);

        if (FeatureFlags.debugMode) {
            Toast.makeText(this.activity,
                    "Sound: " + (measuredDelaySound / 1_000_000) + "ms \n Touch: " +
                            (this.touchDelay / 1_000_000) + "ms; Accel: " + (2 * this.fragment.accelSampleCount * 2) + "Hz",
                    Toast.LENGTH_SHORT).show();
        }

        Function0 action;
        // This tests equality, not greater-than, so the final step runs once each time the target
        // is reached; raising the target below lets later taps reach it again.
        if (this.measuredSoundDelays.size() == this.counter.element) {
            // drop the two smallest and the two largest values
            List<Long> measuredDelaysForCalculation = new ArrayList(this.measuredSoundDelays);
            // The sorting happens on copies, so the shared lists keep tap order for the upload.
            if (measuredDelaysForCalculation.size() > 1) {
                Collections.sort(measuredDelaysForCalculation);
            }
            // Removing two entries from each end trims outliers, e.g. ten taps leave six; each
            // list needs at least four entries for these removals.
            CollectionsKt.removeFirst(measuredDelaysForCalculation);
            CollectionsKt.removeFirst(measuredDelaysForCalculation);
            CollectionsKt.removeLast(measuredDelaysForCalculation);
            CollectionsKt.removeLast(measuredDelaysForCalculation);

            // The accelerometer list is trimmed the same way, and its size is not tied to the
            // counter here.
            List<Long> measuredAccelDelaysForCalculation = new ArrayList(this.measuredAccelDelays);
            if (measuredAccelDelaysForCalculation.size() > 1) {
                Collections.sort(measuredAccelDelaysForCalculation);
            }
            CollectionsKt.removeFirst(measuredAccelDelaysForCalculation);
            CollectionsKt.removeFirst(measuredAccelDelaysForCalculation);
            CollectionsKt.removeLast(measuredAccelDelaysForCalculation);
            CollectionsKt.removeLast(measuredAccelDelaysForCalculation);

            String joinedDelays = CollectionsKt.joinToString(measuredDelaysForCalculation, ", ", "", "", -1, "...", null);
            Logger.info("AudioDelayLoop3", "measuredDelaysForCalculation: ".concat(joinedDelays));
            // These are the means of the trimmed lists, truncated to whole nanoseconds.
            long calculatedDelay = (long) CollectionsKt.averageOfLong(measuredDelaysForCalculation);
            long calculatedAccelDelay = (long) CollectionsKt.averageOfLong(measuredAccelDelaysForCalculation);

            // The run is extended only while the target is still the initial count and an earlier
            // calibration exists, and only if the sound average is more than 3 ms or the accel
            // average more than 5 ms from the expected value. For example, an expected 50 ms and a
            // new 54 ms differ by 4 ms, so more taps are required. Once the target differs from
            // the initial count, this branch is skipped.
            if (this.counter.element == this.fragment.initialCalibrationCount && this.fragment.hasPreviousCalibration && (Math.abs(this.expectedSoundDelay - calculatedDelay) > 3_000_000L ||
                    Math.abs(this.expectedAccelDelay - calculatedAccelDelay) > 5_000_000L)) {

                Logger.log(this.fragment.logTag, "recalibrate, requiring more calibrations due to large difference");
                // Existing samples are kept, and collection continues toward the larger target.
                this.counter.element = this.fragment.extendedCalibrationCount;

                progressText = this.fragment.progressTextView;
                if (progressText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressTextView");
                    progressText = null;
                }

                String recalibrationMessage = this.fragment.getString(R.string.calibrations_completed);
                recalibrationMessage = StringsKt.replace(recalibrationMessage, "[x]", String.valueOf(this.measuredSoundDelays.size()), false);
                recalibrationMessage = StringsKt.replace(recalibrationMessage, "[y]", String.valueOf(this.counter.element), false);
                progressText.setText((CharSequence) recalibrationMessage);

                recalibrationMessage = this.fragment.getString(R.string.more_calibration_required);
                this.activity.runOnUiThread(new ToastRunnable(this.activity, recalibrationMessage, 1, 0));

                // Tapping is re-enabled after 500 ms so more samples can be taken.
                action = new ShowTabHereAction(this.fragment);
                this.fragment.runAfterDelay(500L, action);
            } else {
                // The maximum and minimum of the trimmed sound delays give the spread checked
                // below.
                Iterator<Long> maxIterator = measuredDelaysForCalculation.iterator();
                if (!maxIterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                Long maxValue = maxIterator.next();
                while (maxIterator.hasNext()) {
                    Long next = maxIterator.next();
                    if (maxValue.compareTo(next) < 0) {
                        maxValue = next;
                    }
                }
                long maxT = maxValue.longValue();
                Iterator<Long> minIterator = measuredDelaysForCalculation.iterator();
                if (!minIterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                Long minValue = minIterator.next();
                while (minIterator.hasNext()) {
                    Long next = minIterator.next();
                    if (minValue.compareTo(next) > 0) {
                        minValue = next;
                    }
                }
                long minT = minValue.longValue();
                // The run is accepted only if the trimmed sound delays span at most 20 ms. For
                // example, 40 to 58 ms passes with 18 ms, and 40 to 65 ms fails with 25 ms. The
                // accelerometer list has no spread check.
                if (maxT - minT <= 20_000_000L) {
                    double avgDelay = CollectionsKt.averageOfLong(this.measuredSoundDelays);
                    double sumSquares = 0.0D;

                    for (Long delay : measuredDelaysForCalculation) {
                        double deviation = delay.longValue() - avgDelay;
                        sumSquares = deviation * deviation + sumSquares;
                    }

                    // deviation is twice the standard deviation
                    long soundDeviation = (long) Math.sqrt(sumSquares / measuredDelaysForCalculation.size()) * 2;
                    avgDelay = CollectionsKt.averageOfLong(this.measuredAccelDelays);
                    sumSquares = 0.0D;

                    for (Long delay : measuredAccelDelaysForCalculation) {
                        double deviation = delay.longValue() - avgDelay;
                        sumSquares = deviation * deviation + sumSquares;
                    }

                    long deviationAccel = 2 * (long) Math.sqrt(sumSquares / measuredAccelDelaysForCalculation.size());

                    Logger.info("AudioDelayLoop3", "calculatedDelay: " + calculatedDelay);

                    long deviationSoundMs = soundDeviation / 1000000;
                    long deviationAccelMs = deviationAccel / 1000000;
                    // Millisecond values are truncated, e.g. 54_900_000 ns becomes 54.
                    long calculatedDelayMs = calculatedDelay / 1000000;
                    long calculatedAccelDelayMs = calculatedAccelDelay / 1000000;

                    // On success the delay text shows completion, the instructions are hidden and
                    // the start-session button appears. No tap re-arm is scheduled on this path.
                    TextView delayTextView = this.fragment.delayTextView;
                    if (delayTextView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("delayTextView");
                        delayTextView = null;
                    }

                    delayTextView.setText(this.fragment.getString(R.string.calibration_complete));


                    View instructionsScrollView = this.fragment.instructionsScrollView;
                    if (instructionsScrollView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("instructionsScrollView");
                        instructionsScrollView = null;
                    }

                    instructionsScrollView.setVisibility(View.GONE);

                    View buttonStartSession = this.fragment.buttonStartSession;
                    if (buttonStartSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("buttonStartSession");
                        buttonStartSession = null;
                    }

                    buttonStartSession.setVisibility(View.VISIBLE);

                    // store calibration to shared prefs
                    PrefsHelper.saveLong(calculatedDelay, this.activity, "microphoneDelay25");
                    // Both averages are saved in nanoseconds, and the calibration version is
                    // stored next to them under its own key.
                    PrefsHelper.saveLong(calculatedAccelDelay, this.activity, "TOUCH_DELAY_KEY_8");
                    String calibrationVersion = CalibrationFragment.Companion.calibrationVersion();
                    // The version is saved only if a preferences object is returned, and commit
                    // writes it synchronously.
                    SharedPreferences preferences = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("LAST_CALIBRATION_KEY", calibrationVersion);
                        editor.commit();
                    }

                    Logger.log(this.fragment.logTag, "Calibration complete");

                    // send to firebase
                    Context context = this.fragment.requireContext();
                    String deviceName = DelayUtils.getDeviceName();
                    String uploadedVersion = CalibrationFragment.Companion.calibrationVersion();
                    // The upload record holds the raw tap lists in tap order, in nanoseconds and
                    // in milliseconds, plus both averages in each unit.
                    List<Long> soundDelays = CollectionsKt.toList(this.measuredSoundDelays);
                    ArrayList<Long> soundDelaysMs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.measuredSoundDelays, 10));
                    for (Long delay : this.measuredSoundDelays) {
                        soundDelaysMs.add(Long.valueOf(delay.longValue() / 1000000));
                    }
                    List<Long> accelDelays = CollectionsKt.toList(this.measuredAccelDelays);
                    ArrayList<Long> accelDelaysMs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.measuredAccelDelays, 10));
                    for (Long delay : this.measuredAccelDelays) {
                        accelDelaysMs.add(Long.valueOf(delay.longValue() / 1000000));
                    }
                    AudioCalibrationData calibrationData = new AudioCalibrationData(deviceName, uploadedVersion, calculatedDelay, soundDelays, calculatedDelayMs,
                            soundDelaysMs, calculatedAccelDelay, accelDelays, calculatedAccelDelayMs, accelDelaysMs);

                    // Devices flagged as test devices skip the Firestore upload. On other devices
                    // the record is added as a new document in the data collection of a fixed
                    // document.
                    if (!DeviceUtils.isTestDevice(context)) {
                        DocumentReference devInfo = FirebaseFirestore.getInstance().collection("dev-info").document("audio-calibration");
                        devInfo.collection("data").add(calibrationData);
                    }
                } else {
                    // When the spread is too wide, the failure is logged and both lists are
                    // emptied. The rebuilt progress text then shows 0 done of the current target,
                    // so the whole run starts again.
                    Logger.w(this.fragment.logTag, new ReportedException("Calibration failed: Variance too high", 2));
                    this.measuredSoundDelays.clear();
                    this.measuredAccelDelays.clear();
                    TextView progressTextView = this.fragment.progressTextView;
                    if (progressTextView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressTextView");
                        progressTextView = null;
                    }

                    String msgProgress = this.fragment.getString(R.string.calibrations_completed);
                    msgProgress = StringsKt.replace(msgProgress, "[x]", String.valueOf(this.measuredSoundDelays.size()), false);
                    msgProgress = StringsKt.replace(msgProgress, "[y]", String.valueOf(this.counter.element), false);
                    progressTextView.setText((CharSequence) msgProgress);
                    DialogBuilder builder = new DialogBuilder(this.activity);
                    // The dialog explains the failure, and tapping is re-enabled after 500 ms.
                    builder.setMessage(this.fragment.getString(R.string.calibration_problem_variance_too_high));
                    builder.setPositiveButton(this.fragment.getString(R.string.ok), new DialogButtonListener(22));
                    builder.show();
                    action = new ShowTabHereAction(this.fragment);
                    this.fragment.runAfterDelay(500L, action);
                }
            }
        } else {
            // When the target is not yet reached, tapping is re-enabled after 500 ms for the next
            // sample.
            action = new ShowTabHereAction(this.fragment);
            this.fragment.runAfterDelay(500L, action);
        }
        return Unit.INSTANCE;
    }

}
