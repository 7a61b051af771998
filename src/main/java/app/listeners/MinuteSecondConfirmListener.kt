/*
 * Click listeners for two picker dialogs. Each class has a confirming and a cancelling constructor
 * that differ only in argument order, and only the confirming one writes the picked value back to
 * its view.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.NumberPicker
import com.bralator.photofinish.view.sessionconfiguration.MinuteSecondSpinnerDialogView

/** OK of the m:ss picker takes the picked minutes and seconds (steps of five); cancel changes nothing. */
class MinuteSecondConfirmListener private constructor(
    private val view: MinuteSecondSpinnerDialogView,
    private val minutes: NumberPicker,
    private val seconds: NumberPicker,
    private val confirm: Boolean
) : DialogInterface.OnClickListener {
    /**
     * With the view first, this builds the confirming listener.
     */
    constructor(view: MinuteSecondSpinnerDialogView, minutes: NumberPicker, seconds: NumberPicker) : this(view, minutes, seconds, true)
    /**
     * With the picker first, this builds the cancelling listener, which returns without touching
     * the view.
     */
    constructor(minutes: NumberPicker, view: MinuteSecondSpinnerDialogView, seconds: NumberPicker) : this(view, minutes, seconds, false)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (!confirm) return
        // The seconds picker counts steps of five. For example, minutes 2 and seconds 3 give
        // 2*60+3*5 = 135, capped at view.maxValue.
        view.setSeconds(minOf(view.maxValue, minutes.value * 60 + seconds.value * 5))
        view.onValueChanged(view.value)
    }
}

/** OK of the number picker takes the picked number; cancel changes nothing. */
class SingleConfirmListener private constructor(
    private val view: com.bralator.photofinish.view.sessionconfiguration.SpinnerDialogView,
    private val picker: NumberPicker,
    private val confirm: Boolean
) : DialogInterface.OnClickListener {
    /**
     * As above: with the view first the listener confirms, and with the picker first it cancels.
     */
    constructor(view: com.bralator.photofinish.view.sessionconfiguration.SpinnerDialogView, picker: NumberPicker) : this(view, picker, true)
    constructor(picker: NumberPicker, view: com.bralator.photofinish.view.sessionconfiguration.SpinnerDialogView) : this(view, picker, false)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (confirm) view.setSpinnerValue(picker.value)
    }
}
