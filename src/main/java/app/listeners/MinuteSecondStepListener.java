package app.listeners;

import android.view.View;

import com.bralator.photofinish.view.sessionconfiguration.MinuteSecondSpinnerDialogView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 steps value up by 5; any other mode steps it down by 5. Each step updates the text, then
 * calls onValueChanged.
 */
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
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.view, "this$0");
                minuteSecondSpinnerDialogView = this.view;
                int i = minuteSecondSpinnerDialogView.value;
                // The bound is checked before adding. For example, value 55 with maxValue 60
                // becomes 60, and the next tap does nothing.
                if (i < minuteSecondSpinnerDialogView.maxValue) {
                    minuteSecondSpinnerDialogView.value = i + 5;
                    minuteSecondSpinnerDialogView.valueText.setText(MinuteSecondSpinnerDialogView.format(minuteSecondSpinnerDialogView.value));
                    // The callback runs after the text update, so listeners and the display agree.
                    this.view.onValueChanged.invoke(Integer.valueOf(this.view.value));
                    break;
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(this.view, "this$0");
                minuteSecondSpinnerDialogView = this.view;
                int i3 = minuteSecondSpinnerDialogView.value;
                // Steps down only from a positive value. For example, 5 becomes 0, and the next
                // tap does nothing.
                if (i3 > 0) {
                    minuteSecondSpinnerDialogView.value = i3 - 5;
                    minuteSecondSpinnerDialogView.valueText.setText(MinuteSecondSpinnerDialogView.format(minuteSecondSpinnerDialogView.value));
                    this.view.onValueChanged.invoke(Integer.valueOf(this.view.value));
                    break;
                }
                break;
        }
    }
}
