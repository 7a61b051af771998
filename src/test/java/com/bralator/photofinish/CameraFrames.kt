package com.bralator.photofinish

import android.graphics.ImageFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.os.SystemClock
import android.util.Size
import app.core3.ChestDetector
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import java.nio.ByteBuffer
import java.time.Duration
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

/** A run screen's camera, fed with frames on Robolectric's clock. */
object Track {
    /** Before a run screen opens: camera "0" stamps its frames on the realtime clock, and there is a gyroscope. */
    fun ready() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(CameraManager::class.java).getCameraCharacteristics("0")).set(
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
    }

    /** The camera as the app sets it up for frames, and the empty track seen for a while. */
    fun watch(run: CameraDetectionActivity) {
        run.mVideoSize = Size(120, 80)
        Screens.openCamera(run)
        // The detection's state is kept between screens: each run screen here starts from none.
        ChestDetector.ChestAnalysis.resetDetection(run, null)
        ChestDetector.leftBound = -1
        repeat(45) { show(run, Frame.scene(null)) }
    }

    fun show(run: CameraDetectionActivity, scene: (Int, Int) -> Int) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(33))
        run.handleImage(Frame(SystemClock.elapsedRealtimeNanos(), scene))
    }

    /** A runner crosses the line; the time when the detection should see it cross. */
    fun runnerCrosses(run: CameraDetectionActivity): Long {
        var crossing = 0L
        for (left in 68 downTo 13 step 5) {
            val before = SystemClock.elapsedRealtimeNanos()
            show(run, Frame.scene(left))
            // The detection's smoothing sees the edge one column inside the runner: it passes the
            // middle (40) between 44 and 39, at 4/5 of that frame interval.
            if (left == 38) crossing = before + (SystemClock.elapsedRealtimeNanos() - before) * 4 / 5
        }
        return crossing
    }
}
