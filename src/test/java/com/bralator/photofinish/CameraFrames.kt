package com.bralator.photofinish

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import kotlin.math.abs

/** A camera image of 120 x 80 pixels (YUV 4:2:0), shown upright as a frame 80 wide and 120 high. */
class Frame(private val time: Long, private val luma: (Int, Int) -> Int) : Image() {
    private fun plane(stride: Int, bytes: ByteArray) = object : Plane() {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = 120
    override fun getHeight() = 80
    override fun getTimestamp() = time
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun close() {}
    override fun getPlanes(): Array<Plane> = arrayOf(
        // The upright frame's column x is the image's row 79 - x, its row y the image's column y.
        plane(120, ByteArray(120 * 80) { luma(79 - it / 120, it % 120).toByte() }),
        plane(60, ByteArray(60 * 40) { 128.toByte() }), plane(60, ByteArray(60 * 40) { 128.toByte() }))

    companion object {
        /** An empty track, or a runner whose left edge is at column [left]: 16 wide, head up, to row 105. */
        fun scene(left: Int?): (Int, Int) -> Int = { x, y ->
            if (left != null && x in left until left + 16 && y in 15 + abs(x - left - 8)..105) 220 else 90
        }
    }
}
