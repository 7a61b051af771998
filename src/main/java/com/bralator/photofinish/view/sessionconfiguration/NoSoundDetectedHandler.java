/*
 * Runs when a calibration tap produced no usable sound detection. It re-shows the tap button and
 * marks the fragment ready for another tap, then adjusts detection settings stored on the fragment
 * according to the result. A TOO_MANY_MAXIMA result increments a fragment counter, lengthens the
 * detection delay and escalates from a toast to dialogs. Any other result lowers the minimum
 * amplitude and shows a toast.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.view.View;
import android.widget.Toast;

import com.bralator.photofinish.R;

import app.core3.DetectionResult;

import camera.CameraActivity;

import app.dialog.DialogButtonListener;

import util.Logger;

import reporting.ReportedException;

import util.DialogBuilder;
import util.FeatureFlags;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class NoSoundDetectedHandler extends Lambda implements Function1 {
  public final CalibrationFragment fragment;
  public final CameraActivity activity;

  public NoSoundDetectedHandler(CalibrationFragment fragment, CameraActivity activity) {
    super(1);
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final Object invoke(Object arrivalTimeFromBufferStatus) {
    DetectionResult status = (DetectionResult) arrivalTimeFromBufferStatus;
    Logger.log(fragment.logTag, "noSoundDetectedTask executed");

    View buttonTabHere = fragment.buttonTabHere;
    if (buttonTabHere == null) {
      Intrinsics.throwUninitializedPropertyAccessException("buttonTabHere");
      buttonTabHere = null;
    }
    // The button is re-armed first so the user can tap again whatever the result.
    buttonTabHere.setVisibility(View.VISIBLE);
    fragment.readyForTap = true;

    // Special handling for TOO_MANY_MAXIMA
    if (status == DetectionResult.TOO_MANY_MAXIMA) {
      String errorMessage;

      Logger.log(fragment.logTag, "noSoundDetectedTask: TOO_MANY_MAXIMA");
      fragment.tooManyMaximaCounter++;

      // Increase the delay up to a limit
      if (fragment.detectionDelay < 3500) {
        fragment.detectionDelay = fragment.detectionDelay + 200;
      }

      // The response escalates with the count: 1 and 2 show a toast, 3 and 4 a dialog, and 5 or
      // more a dialog with an added support-contact line. The report is sent only when the count
      // is exactly 5, not on every later repeat.
      if (fragment.tooManyMaximaCounter >= 5) {
        if (fragment.tooManyMaximaCounter == 5) {
          Logger.w(fragment.logTag, new ReportedException("tooManyMaximaCounter == 5", 6));
        }
        DialogBuilder builder = new DialogBuilder(activity);
        errorMessage = fragment.getString(R.string.only_tab_screen_once_problem)
            + "\n" + StringsKt.replace(fragment.getString(R.string.continued_problems_message), "[email]", "support@vendor.example", false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(fragment.getString(R.string.ok), new DialogButtonListener(20));
        builder.show();
      } else if (fragment.tooManyMaximaCounter < 3) {
        // First or second TOO_MANY_MAXIMA
        errorMessage = fragment.getString(R.string.only_tab_screen_once);
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
      } else {
        DialogBuilder builder = new DialogBuilder(activity);
        errorMessage = fragment.getString(R.string.only_tab_screen_once_problem);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(fragment.getString(R.string.ok), new DialogButtonListener(21));
        builder.show();
      }

    } else {
      // Any other status: lower the minimum amplitude
      if (fragment.minAmplitude - 0.01f >= 0) {
        fragment.minAmplitude = fragment.minAmplitude - 0.01f;
      }
      String toastText;
      // In debug mode the toast shows the new threshold instead of the user hint.
      if (FeatureFlags.debugMode) {
        toastText = "No sound detected. New min amplitude: " + fragment.minAmplitude;
      } else {
        Logger.log(fragment.logTag, "noSoundDetectedTask: showing Toast: No sound detected. Try tapping a bit harder.");
        toastText = fragment.getString(R.string.no_sound_detected_calibration);
      }

      Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
    }

    return Unit.INSTANCE;
  }
}
