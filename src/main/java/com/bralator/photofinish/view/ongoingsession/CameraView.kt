/*
 * Lays a full-size AutoFitTextureView for the preview under a solid strip four pixels wide, full
 * height and centred horizontally.
 */
package com.bralator.photofinish.view.ongoingsession

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralator.photofinish.model.AutoFitTextureView

/** The camera's preview, with the finish line drawn over its middle. */
class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val texture = AutoFitTextureView(context, null)

    init {
        addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the texture, so the strip is drawn above it; the width 4 is in raw pixels.
        addView(android.view.View(context).apply { setBackgroundColor(0xFFE53935.toInt()) },
            LayoutParams(4, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER_HORIZONTAL))
    }
}
