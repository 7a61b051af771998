/*
 * Extends the image view with two extra scale modes that fill the view and crop from the top or
 * from the bottom. The constructor turns the scaleTypeName attribute into a standard scale type
 * and marks the two crop modes in matrixMode. For those modes, setFrame builds the image matrix
 * before each layout.
 */
package pelretec.nicolas

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView.ScaleType
import androidx.appcompat.widget.AppCompatImageView

class ImageView constructor(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs, 0) {

    /** The values of the scaleTypeName attribute, in the order of the branches below. */
    enum class ScaleTypeName { CENTER, CENTER_CROP, CENTER_INSIDE, FIT_CENTER, FIT_END, FIT_START, FIT_XY, TOP_CROP, BOTTOM_CROP, MATRIX }

    // Non-zero values crop the drawable through the image matrix in setFrame
    var matrixMode = 0

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageView, 0, 0)
        // A missing or unmatched name falls back to this value, which after the minus one below
        // selects the BOTTOM_CROP branch.
        val indexAttribute = 9
        val scaleTypeName = attributes.getString(0)
        var scaleTypeValue = 0
        for (value in ScaleTypeName.values()) {
            if (value.name == scaleTypeName) {
                // Stored as ordinal plus one so that 0 can mean no match. For example, TOP_CROP
                // has ordinal 7, gives 8 here, and then takes branch 7.
                scaleTypeValue = value.ordinal + 1
                break
            }
        }
        setScaleType(
            when ((scaleTypeValue.takeUnless { it == 0 } ?: indexAttribute) - 1) {
                0 -> ScaleType.CENTER
                1 -> ScaleType.CENTER_CROP
                2 -> ScaleType.CENTER_INSIDE
                3 -> ScaleType.FIT_CENTER
                4 -> ScaleType.FIT_END
                5 -> ScaleType.FIT_START
                6 -> ScaleType.FIT_XY
                7 -> {
                    matrixMode = 1
                    ScaleType.MATRIX
                }
                8 -> {
                    matrixMode = 2
                    ScaleType.MATRIX
                }
                9 -> ScaleType.MATRIX
                else -> throw NoWhenBranchMatchedException()
            })
        attributes.recycle()
    }

    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {

        // Runs before super.setFrame and uses the measured size minus padding, so the matrix fits
        // the content area the view was measured for.
        if (matrixMode != 0 && drawable != null) {
            val matrix = imageMatrix
            val width = (measuredWidth - paddingRight - paddingLeft).toFloat()
            val height = (measuredHeight - paddingBottom - paddingTop).toFloat()
            val imageHeight = drawable.intrinsicHeight.toFloat()
            val imageWidth = drawable.intrinsicWidth.toFloat()
            val scale: Float
            // Comparing cross products avoids a division: a proportionally wider image is fitted
            // by height, otherwise by width. For example, a 200x100 image in a 100x100 area gives
            // 20000 > 10000, so scale = 100/100 = 1.
            scale = if (drawable.intrinsicWidth * height > drawable.intrinsicHeight * width) {
                height / imageHeight
            } else {
                width / imageWidth
            }
            // This is the content area expressed in image pixels. In the example, 100/1 = 100, so
            // left = (200 - 100) / 2 = 50 and the top-crop source spans columns 50 to 150.
            val scaledHeight = height / scale
            // A proportionally wider image keeps its middle columns, so nothing is stretched.
            val scaledWidth = width / scale
            val left = (imageWidth - scaledWidth) / 2
            val source: RectF = when (matrixMode - 1) {
                0 -> RectF(left, .5F, left + scaledWidth, scaledHeight)
                // Bottom crop takes the last scaledHeight rows. For a 100x200 image in a 100x100
                // area, that is rows 100 to 199.5.
                1 -> RectF(left, imageHeight - scaledHeight, left + scaledWidth, imageHeight - .5F)
                else -> throw NoWhenBranchMatchedException()
            }
            // FILL maps the chosen source rows and columns over the whole content area.
            matrix.setRectToRect(source, RectF(0f, 0f, width, height), Matrix.ScaleToFit.FILL)
            imageMatrix = matrix
        }
        return super.setFrame(left, top, right, bottom)
    }
}
