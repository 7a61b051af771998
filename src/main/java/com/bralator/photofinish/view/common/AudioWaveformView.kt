/*
 * Draws the samples last passed to show as one vertical bar per pixel column, scaled so that
 * amplitude 1 spans the view from middle to top and bottom. A horizontal line marks the threshold
 * above the middle.
 */
package com.bralator.photofinish.view.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

/** Draws the last recorded audio as bars, with the detection threshold as a line. */
class AudioWaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var samples = FloatArray(0)
    private var threshold = 0f
    private val paint = Paint().apply { color = 0xFF1565C0.toInt() }
    private val thresholdPaint = Paint().apply { color = 0xFFE53935.toInt() }

    fun show(samples: FloatArray, threshold: Float) {
        this.samples = samples
        this.threshold = threshold
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (samples.isEmpty()) return
        val middle = height / 2f
        // Samples per column, at least 1. For example, 4800 samples on 1080 px gives 4, which
        // makes 1200 columns; only 1080 are drawn, leaving the last 480 samples out.
        val step = maxOf(1, samples.size / maxOf(1, width))
        for (x in 0 until minOf(width, samples.size / step)) {
            // Each bar shows the peak absolute value of its column's samples.
            val amplitude = (x * step until minOf(samples.size, (x + 1) * step)).maxOf { abs(samples[it]) }
            canvas.drawLine(x.toFloat(), middle - amplitude * middle, x.toFloat(), middle + amplitude * middle, paint)
        }
        canvas.drawLine(0f, middle - threshold * middle, width.toFloat(), middle - threshold * middle, thresholdPaint)
    }
}
