package app.data

import android.graphics.Color
import android.media.Image

/**
 * One camera frame for the finish detection, turned upright: ARGB pixels row by row, and what
 * ChestDetector found in it.
 */
class AnalysisFrame(@JvmField var width: Int, @JvmField var height: Int, pixels: IntArray?) {
    /** A frame filled later from camera images by [fillFrom]. */
    constructor(width: Int, height: Int, owner: android.content.Context) : this(width, height, IntArray(width * height))

    @JvmField
    var pixels: IntArray? = pixels

    /** The pixels as the camera gave them, before anything was drawn on the frame. */
    @JvmField
    var originalPixels: IntArray? = pixels

    @JvmField
    var isFilled = false

    /** Sensor time of the frame and its exposure, in nanoseconds. */
    @JvmField
    var timestamp = 0L

    @JvmField
    var exposureTime = 0L

    /** When a chest crossed the middle of the frame, interpolated between two frames. */
    @JvmField
    var crossingTime = 0L

    /** Share of the frame that differs from the background, and the frame's mean luminance. */
    @JvmField
    var diffScore = 0.0

    @JvmField
    var ratio = 0f

    /** Per column: the height of the longest differing run; and a picture of the differing pixels. */
    @JvmField
    var deviations = DoubleArray(0)

    @JvmField
    var deviationImage = IntArray(0)

    /** The left and right edges of the chests found. */
    @JvmField
    var leftPeaks = ArrayList<Double>()

    @JvmField
    var rightPeaks = ArrayList<Double>()

    fun red(x: Int, y: Int): Int = Color.red(pixels!![y * width + x])

    fun green(x: Int, y: Int): Int = Color.green(pixels!![y * width + x])

    fun blue(x: Int, y: Int): Int = Color.blue(pixels!![y * width + x])

    /**
     * Fills the frame from a YUV_420_888 camera image of [height] x [width] pixels, turned a
     * quarter clockwise to portrait, and mirrored for the front camera.
     */
    fun fillFrom(image: Image, width: Int, height: Int, mirror: Boolean) {
        this.width = width
        this.height = height
        val target = pixels?.takeIf { it.size == width * height } ?: IntArray(width * height)
        val (yPlane, uPlane, vPlane) = image.planes
        for (imageY in 0 until width) {
            for (imageX in 0 until height) {
                val luma = yPlane.buffer.get(imageY * yPlane.rowStride + imageX * yPlane.pixelStride).toInt() and 0xFF
                val chroma = (imageY / 2) * uPlane.rowStride + (imageX / 2) * uPlane.pixelStride
                val u = (uPlane.buffer.get(chroma).toInt() and 0xFF) - 128
                val v = (vPlane.buffer.get((imageY / 2) * vPlane.rowStride + (imageX / 2) * vPlane.pixelStride).toInt() and 0xFF) - 128
                val x = if (mirror) imageY else width - 1 - imageY
                target[imageX * width + x] = Color.rgb(
                    (luma + 1.402 * v).toInt().coerceIn(0, 255),
                    (luma - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255),
                    (luma + 1.772 * u).toInt().coerceIn(0, 255)
                )
            }
        }
        pixels = target
        originalPixels = target
        isFilled = true
    }
}
