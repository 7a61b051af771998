/*
 * BaseTimerActivity casts itself to this interface. FrameDetector reads the newest entry of
 * frameBuffers and writes frameBuffer, detectionStart and detectionActive. updateDetectionState
 * sets timerRunning, and processSensorEvent copies sensor readings into accel, rotationVector and
 * gravity.
 */
package w8

import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.widget.ImageView
import app.data.AnalysisFrame
import java.util.LinkedList

/**
 * A camera timer screen as its finish detection (z8.FrameDetector) and its alignment see it: the
 * frames, the detection state, the camera request, the motion sensors and the guide lines.
 */
interface DetectionCallback {
    /**
     * FrameDetector takes its last element as the newest frame, so it must hold at least one frame
     * while detection runs.
     */
    var frameBuffers: LinkedList<AnalysisFrame>
    /**
     * The background: a copy of the newest frame's pixels and timestamp, taken by startDetection
     * while detectionStart is -1.
     */
    var frameBuffer: AnalysisFrame?
    var detectionActive: Boolean
    /**
     * -1 means no background, and FrameDetector.update then returns null; DetectionSwitchListener
     * sets -1 so the next start takes a new background.
     */
    var detectionStart: Long
    var detectionMode: Long
    var mode: Int
    /**
     * updateDetection ignores crossings while this is false.
     */
    var timerRunning: Boolean
    var lowPerformance: Boolean
    var calibrated: Boolean
    var useFastPath: Boolean
    var lastTimestampNs: Long
    var gyroSensor: Sensor?
    var captureRequest: CaptureRequest?
    var captureSession: CameraCaptureSession?
    var previewBuilder: CaptureRequest.Builder?
    var backgroundHandler: Handler?
    var imageViewBorder: ImageView
    var imageViewLine: ImageView
    var imageViewTopLine: ImageView
    var imageViewBottomLine: ImageView
    var lastErrors: FloatArray
    /**
     * processSensorEvent copies up to three values into this array and the next two, so each needs
     * room for three.
     */
    var accel: FloatArray
    var gravity: FloatArray
    var sliceTimes: DoubleArray
    var lastAlignment: Int
    var alignmentCounter: Int
    var alignmentState: Int
    val rotationVector: FloatArray
    val rotationMatrixHolder: FloatArray
    val rotationMatrixRaw: FloatArray
    val zAccel: FloatArray
    val detectionCallback: DetectionCallback

    fun showStatus(text: String?)

    fun showDebugBitmap(bitmap: Bitmap?)

    fun processFrameBuffer(buffer: AnalysisFrame?)

    fun logFrameBuffer(buffer: AnalysisFrame?)
}
