/*
 * Holds two millisecond values between 0 and 15000 and draws them as circles on a gray line;
 * setting either value redraws the view. Each touch maps its x to a value, moves the nearer knob
 * there without passing the other knob, and reports both values. A new listener hears the current
 * values at once.
 */
package com.bralator.photofinish.various

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A range of milliseconds picked with two knobs on a line from 0 to [range]: a touch moves the
 * nearer knob, and the listener hears both values.
 */
class SliderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun interface KnobValuesChangedListener {
        fun onValuesChanged(minValue: Long, maxValue: Long)
    }

    private val range = 15_000L
    var minValue = 0L
        set(value) { field = value; invalidate() }
    var maxValue = range
        set(value) { field = value; invalidate() }
    private var listener: KnobValuesChangedListener? = null
    private val line = Paint().apply { color = Color.GRAY; strokeWidth = 6f }
    private val knob = Paint().apply { color = Color.rgb(0x15, 0x65, 0xC0) }

    fun setOnKnobValuesChangedListener(listener: KnobValuesChangedListener) {
        this.listener = listener
        listener.onValuesChanged(minValue, maxValue)
    }

    /**
     * For example, width 1000, 50 px padding on each side and value 7500 give 50 + 900 * 0.5 =
     * 500.
     */
    private fun x(value: Long) = paddingLeft + (width - paddingLeft - paddingRight) * value.toFloat() / range

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(x(0), y, x(range), y, line)
        canvas.drawCircle(x(minValue), y, height / 4f, knob)
        canvas.drawCircle(x(maxValue), y, height / 4f, knob)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // At least 1, so a view with no usable width does not divide by zero.
        val usable = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        // Touches in the padding or outside the view are clamped to 0 or to range.
        val value = ((event.x - paddingLeft) / usable * range).toLong().coerceIn(0, range)
        // A tie moves the min knob. Clamping to the other knob keeps minValue <= maxValue; for
        // example, with min 2000 and max 4000, a touch at 5000 sets max to 5000.
        if (Math.abs(value - minValue) <= Math.abs(value - maxValue)) minValue = minOf(value, maxValue) else maxValue = maxOf(value, minValue)
        listener?.onValuesChanged(minValue, maxValue)
        // Consumes down, move and up alike, so a drag keeps moving the knob.
        return true
    }
}
