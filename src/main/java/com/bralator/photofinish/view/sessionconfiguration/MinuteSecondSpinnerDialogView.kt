/*
 * A horizontal row holding a minus button, the m:ss text and a plus button, around a value in
 * seconds. The buttons step the value through MinuteSecondStepListener, and a tap on the text goes
 * to ClickDispatcher. setSeconds changes the value without calling onValueChanged.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.core3.ClickDispatcher
import app.listeners.MinuteSecondStepListener
import com.google.android.material.button.MaterialButton

/** A duration in seconds, in steps of five, shown as m:ss: stepped by its buttons or picked in a dialog. */
class MinuteSecondSpinnerDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField var value = 0
    /**
     * 599 seconds formats as 9:59.
     */
    @JvmField var maxValue = 599
    @JvmField val valueText = TextView(context).apply { textSize = 18f; setPadding(24, 16, 24, 16) }
    /**
     * Does nothing until a screen sets it, as ConfigurationTab does for the series break.
     */
    @JvmField var onValueChanged: (Int) -> Unit = {}

    init {
        // Views are added in order, so from left to right the row shows minus, the value, then
        // plus.
        addView(MaterialButton(context).apply { text = "-"; setOnClickListener(MinuteSecondStepListener(this@MinuteSecondSpinnerDialogView, 1)) })
        addView(valueText)
        addView(MaterialButton(context).apply { text = "+"; setOnClickListener(MinuteSecondStepListener(this@MinuteSecondSpinnerDialogView, 0)) })
        valueText.setOnClickListener(ClickDispatcher(13, context, this))
        valueText.text = format(value)
    }

    /**
     * Updates the value and its text only; onValueChanged is not called.
     */
    fun setSeconds(seconds: Int) {
        value = seconds
        valueText.text = format(seconds)
    }

    companion object {
        @JvmStatic
        fun format(seconds: Int): String = String.format("%d:%02d", seconds / 60, seconds % 60)
    }
}
