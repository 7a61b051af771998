package com.bralator.photofinish.view.sessionconfiguration

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.core3.ClickDispatcher

/** A number between [min] and [max], picked in a dialog when tapped. */
class SpinnerDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField var min = 0
    @JvmField var max = 10
    @JvmField var value = 0
    @JvmField var title = ""
    @JvmField val valueView = TextView(context).apply { textSize = 18f; setPadding(24, 16, 24, 16) }

    /** How a value is shown; the plain number unless set. */
    var formatter: (Int) -> String = { it.toString() }
    @JvmField var onValueChanged: (Int) -> Unit = {}

    init {
        addView(valueView)
        setOnClickListener(ClickDispatcher(14, context, this))
    }

    fun format(value: Int): String = formatter(value)

    fun setSpinnerValue(newValue: Int) {
        value = newValue
        valueView.text = format(value)
        onValueChanged(value)
    }
}
