/*
 * Drives the plus and minus buttons of the minute-second spinner dialog view. Mode 0 raises the
 * view's value by 5 and any other mode lowers it by 5. The new value is then formatted into the
 * text and passed to onValueChanged. Nothing happens when the value is already at or above
 * maxValue for the plus button, or at or below 0 for the minus button.
 */
package app.listeners;

import android.view.View;

import com.bralator.photofinish.view.sessionconfiguration.MinuteSecondSpinnerDialogView;

import kotlin.jvm.internal.Intrinsics;

public final class MinuteSecondStepListener implements View.OnClickListener {

    public final int mode;
    public final MinuteSecondSpinnerDialogView view;

    public MinuteSecondStepListener(MinuteSecondSpinnerDialogView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        MinuteSecondSpinnerDialogView minuteSecondSpinnerDialogView;
        int value;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.view, "this$0");
                minuteSecondSpinnerDialogView = this.view;
                value = minuteSecondSpinnerDialogView.value;
                // The bound is tested before the step: a value of 55 with maxValue 60 becomes 60,
                // and a further click at 60 is ignored.
                if (value < minuteSecondSpinnerDialogView.maxValue) {
                    minuteSecondSpinnerDialogView.value = value + 5;
                    minuteSecondSpinnerDialogView.valueText.setText(MinuteSecondSpinnerDialogView.format(minuteSecondSpinnerDialogView.value));
                    // The callback runs after the text is updated and receives the new value boxed
                    // as an Integer.
                    this.view.onValueChanged.invoke(Integer.valueOf(this.view.value));
                    break;
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(this.view, "this$0");
                minuteSecondSpinnerDialogView = this.view;
                value = minuteSecondSpinnerDialogView.value;
                // Likewise, 5 becomes 0, and a further click at 0 is ignored.
                if (value > 0) {
                    minuteSecondSpinnerDialogView.value = value - 5;
                    minuteSecondSpinnerDialogView.valueText.setText(MinuteSecondSpinnerDialogView.format(minuteSecondSpinnerDialogView.value));
                    this.view.onValueChanged.invoke(Integer.valueOf(this.view.value));
                    break;
                }
                break;
        }
    }
}
