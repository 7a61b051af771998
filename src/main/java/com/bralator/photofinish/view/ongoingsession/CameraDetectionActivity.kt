/*
 * Turns camera frames into finish-line crossing reports, using the motion sensors to decide
 * whether the phone is still and level. A Camera2 session sends YUV images to an ImageReader,
 * whose listener queues them in imageQueue. The ImageLooper thread drains that queue into
 * handleImage, which keeps a ring of nine AnalysisFrame buffers and, after a warm-up, runs
 * processFrame on the two newest frames. processFrame keeps most of its state in ChestDetector: it
 * calibrates a background, matches left and right peaks between frames and, when a peak crosses
 * the vertical midline, interpolates a crossing time and passes copies of both frames to
 * onFinishDetected. Sensor events update phoneStill and tiltState, which processFrame reads and
 * which also switch the exposure lock. onResume starts the background thread before the camera
 * opens, and onPause stops the looper, then closes the camera under cameraLock, then ends the
 * thread.
 */
package com.bralator.photofinish.view.ongoingsession

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.widget.Toast

import oblanex.AppSettings
import app.core3.CameraActivityRunnable
import app.core3.ChestDetector
import app.data.AnalysisFrame
import camera.CameraActivity
import camera.DialogClickListener
import camera.ViewClickListener
import capture.SessionStateCallback
import com.bralator.photofinish.R
import com.bralator.photofinish.model.AutoFitTextureView
import com.bralator.photofinish.view.common.DebugActivity
import util.Logger
import tasks.ActivityRunnable
import util.DialogBuilder
import util.FeatureFlags

import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Abstrakt klass som hanterar kameradetektion.
 */
abstract class CameraDetectionActivity : CameraActivity(), SensorEventListener {
    /**
     * Diverse variabler
     */
    private var exposureTime: Long = 0
    /**
     * Preview view taken from getCameraView in onCreate; onResume, openCamera and
     * configureTransform dereference it with !!, so it must be set before onResume runs.
     */
    private var textureView: AutoFitTextureView? = null
    /**
     * Size of the ImageReader stream, set in openCamera to the MediaRecorder output size with the
     * smallest width; handleImage reads it for every image.
     */
    lateinit var mVideoSize: Size
    /**
     * SurfaceTexture size picked by chooseVideoSize; it stays null until openCamera runs, and
     * configureTransform returns early while it is null.
     */
    private var previewSize: Size? = null

    /**
     * While true, onSensorChanged returns at once and handleImage keeps rotating the frame ring
     * but no longer calls processFrame.
     */
    var sessionStopping: Boolean = false // Flag whether the Activity should stop analysing frames

    // Camera
    private var frameQueue: LinkedList<AnalysisFrame> = LinkedList()

    var isCalibrationFrameSeen: Boolean = false
        private set

    /**
     * Frame that processFrame overwrites with the oldest buffered frame when calibration starts
     * and then compares each new frame against; handleImage allocates it on the first image.
     */
    private var backgroundFrame: AnalysisFrame? = null

    var preferFrontCamera: Boolean = false
    var cameraCharacteristics: CameraCharacteristics? = null
    var cameraId: String? = null
    /**
     * Holds a CameraCharacteristics timestamp-source constant; the initial 0 is
     * SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN, which makes handleImage probe the image clock once.
     * onResume sets it to REALTIME when the camera reports that source, and timestampNanos reads
     * it to pick a matching clock.
     */
    private var timeBaseSource = 0 /**
     * this variable used for time stamp.
     */

    var timeOffsetNanos: Long = 0
    /**
     * -1 means no base timestamp yet; handleImage shifts timeOffsetNanos by the gap between the
     * two system clocks only when this holds some other value.
     */
    var baseTimestamp: Long = -1

    /**
     * timeBaseFixed limits the clock probe in handleImage to a single image; isFrontCamera is set
     * in openCamera from LENS_FACING and passed to every fillFrom call.
     */
    var timeBaseFixed: Boolean = false
    var isFrontCamera: Boolean = false
    /**
     * Counts images seen by handleImage. It starts at -1 so the first image brings it to 0, the
     * cue to allocate the frame buffers; processing starts once it reaches warmupFrames.
     */
    private var frameCount: Long = -1
    /**
     * Kö med bilder från ImageReader som bearbetas av ImageLooper.
     */
    private val imageQueue =
        LinkedBlockingQueue<Image>()

    /**
     * Single permit around camera open and close. openCamera takes it, stateCallback gives it back
     * on open, disconnect or error, and onPause takes and returns it around closing the session
     * and device, so closing waits for an open in progress.
     */
    private val cameraLock = Semaphore(1)

    /**
     * Recreated on every openCamera with room for 25 acquired images; images still held in
     * imageQueue count toward that limit until they are closed.
     */
    lateinit var mImageReader: ImageReader
    /**
     * Created and started in onResume and stopped in onPause; it is the only caller of
     * handleImage, so processFrame never runs on two images at once.
     */
    lateinit var looper: ImageLooper
        private set

    /**
     * Dessa variabler används för att snurra upp en bakgrundstråd för att hantera kameraåtgärder,
     * vilket undviker att blockera UI-tråden
     */
    private var backgroundThread: HandlerThread? = null
    /**
     * Handler on the CameraBackground thread from onResume; session creation and the repeating
     * request from setAutoExposureLocked deliver their callbacks on it, and onPause clears it
     * after the thread ends.
     */
    var backgroundHandler: Handler? = null

    /**
     * Det är en kamera kanal som används för kontrollera kamera.
     */
    var captureSession: CameraCaptureSession? = null
    /**
     * Set in onOpened and cleared by onPause, onDisconnected and onError; the device callbacks
     * test it for null to tell whether cameraLock is still held.
     */
    var cameraDevice: CameraDevice? = null
    /**
     * Built in onOpened from TEMPLATE_RECORD; setAutoExposureLocked edits its lock keys and
     * rebuilds previewRequest from it.
     */
    var previewRequestBuilder: CaptureRequest.Builder? = null
    var previewRequest: CaptureRequest? = null

    // Sensors
    lateinit var sensorManager: SensorManager
    /**
     * Vi använder en accelerometer ( + magnetisk fältsensor) för att ta reda på vilken riktning telefonen lutar.
     */
    private var sensorReady = false
    /**
     * Null when no gyroscope was found; then no gyro events arrive and phoneStill keeps its last
     * value, true at start.
     */
    private var gyroscopeSensor: Sensor? = null
    /**
     * Last status accepted by showDetectionStatus, with lastStatusTime holding the
     * elapsed-realtime milliseconds of that acceptance; both decide which new statuses may replace
     * it.
     */
    private var detectionStatus = 1
    private var lastStatusTime: Long = 0

    /**
     * **phoneStill** anger om telefonen hålls stilla, utifrån gyroskopet.
     */
    private var phoneStill = true
    /**
     * Wall-clock millisecond time at which the current still period was first seen by the gyro
     * handler, or -1 while none is being timed.
     */
    private var phoneStillStartTime: Long = -1
    /**
     * Ring of the last eight roll angles in degrees, indexed by orientationIndex; the tilt logic
     * uses the mean of all eight, so one jolt moves it by only an eighth of its size.
     */
    private val orientationHistory = DoubleArray(8)
    private var orientationIndex: Int = 0
    /**
     * accelValues and magneticValues hold the latest readings that getRotationMatrix combines into
     * rotationMatrix, from which getOrientation writes azimuth, pitch and roll in radians to
     * orientationAngles.
     */
    private val accelValues = FloatArray(3)
    private val magneticValues = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)
    /**
     * Shared write index for the three gyro history rings, advanced once per gyroscope event
     * before writing.
     */
    private var accelIndex = 0

    /**
     * Antal ramar som tas emot innan detektionen börjar
     */
    val warmupFrames: Int = 35
    /**
     * Size of the frame ring in handleImage; processFrame reads frames[size - 1 - 8] during
     * calibration, so the ring must keep at least nine frames.
     */
    private val frameBufferCount: Int = 9

    // Settings
    /** Whether the standard phone-still threshold is used. */
    var isStandardThreshold: Boolean = true
        private set
    /**
     * In the gyro handler isJitteryDevice selects a stop threshold of 14; otherwise
     * isStandardThreshold selects 6 when true and 3 when false. onCreate sets both for one
     * manufacturer string, and processFrame can turn the standard threshold off later.
     */
    var isJitteryDevice: Boolean = false

    /**
     * gyro history is used to detect whether the phone is still
     */
    private val gyroXHistory = FloatArray(8)
    /**
     * Each ring stores eight clipped gyro deviations for one axis; the absolute sum of a ring is
     * what the still test compares, so it can never exceed 16.
     */
    private val gyroYHistory = FloatArray(8)
    private val gyroZHistory = FloatArray(8)

    /**
     * -1, 0 or 1 for tilted left, level or tilted right, as set by the roll hysteresis in
     * onSensorChanged; processFrame maps it to statuses 3, 2 and 4 when no object is found.
     */
    private var tiltState = 0
    /**
     * Last lock state sent to the camera; setAutoExposureLocked compares against it so a repeating
     * request is only reissued on a change.
     */
    private var exposureLocked = false

    /**
     * Called from openCamera with the preview size already matched to the screen: width and height
     * as chosen in landscape, swapped in portrait.
     */
    protected open fun onPreviewSizeSelected(previewWidth: Int, previewHeight: Int) {
    }

    /** The image queue overflowed, or frames had to be skipped, or a frame was analysed. */
    abstract fun onFramesOverflow()

    abstract fun onFramesSkipped()

    abstract fun onFrameProcessed()

    abstract fun getCameraView(): CameraView

    /**
     * Called on the ImageLooper thread from processFrame with new AnalysisFrame objects for the
     * previous and current frames, not the ring buffers, so an implementation may keep them; every
     * shown call passes false for autoDetected.
     */
    protected abstract fun onFinishDetected(
        timestamp: Long,
        autoDetected: Boolean,
        originalFrame: AnalysisFrame?,
        cropFrame: AnalysisFrame?
    )

    open fun onCameraViewReady(cameraView: CameraView) {
    }

    /**
     * Called right after onFinishDetected with the same current-frame copy;
     * onBackgroundFrameCaptured then receives the previous-frame copy.
     */
    protected open fun onCropFrameCaptured(frame: AnalysisFrame?) {
    }

    protected open fun onBackgroundFrameCaptured(frame: AnalysisFrame?) {
    }

    protected open fun showStatusMessage(message: String?) {
    }

    open fun showDebugFrame(bitmap: Bitmap?) {
    }

    protected open fun showDebugBackground(bitmap: Bitmap?) {
    }

    /**
     * Reads elapsed realtime when timeBaseSource is REALTIME and System.nanoTime otherwise, so the
     * value is on the same clock that handleImage settles on for image timestamps.
     */
    protected val timestampNanos: Long
        get() =
            if (timeBaseSource == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) SystemClock.elapsedRealtimeNanos() else System.nanoTime()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // textureView must be set here because onResume dereferences it with !!.
        textureView = getCameraView().texture
        getCameraView().setOnClickListener(ViewClickListener(this, 5))



        // On devices reporting this manufacturer the gyro stop threshold becomes 14 through
        // isJitteryDevice, and isStandardThreshold starts false, so processFrame has no switch
        // left to make.
        if (Build.MANUFACTURER == "UMIDIGI") {
            Log.d("UMIDIGI", "Build.MANUFACTURER == UMIDIGI")
            this.isStandardThreshold = false
            isJitteryDevice = true
        }

        this.sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        // This runs on the still-zero reading arrays; the matrix is recomputed from real readings
        // on every accelerometer event.
        SensorManager.getRotationMatrix(
            this.rotationMatrix,
            null,
            this.accelValues,
            this.magneticValues
        )

        try {
            // A failed lookup is swallowed and leaves gyroscopeSensor null, so onResume registers
            // no gyroscope listener.
            this.gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        } catch (e: Exception) {
        }


    }


    override fun onAccuracyChanged(sensor: Sensor, i: Int) {
    }

    /**
     * Startar bakgrundstråd, kamera och sensorer.
     */
    override fun onResume() {
        // The camera choice and timestamp source are read first; the background thread must exist
        // before openCamera, because onOpened creates the capture session on backgroundHandler;
        // imageQueue is emptied before the new looper starts draining it.
        super.onResume()
        this.preferFrontCamera = AppSettings.useFrontCamera
        val cameraManager = this.getSystemService(CAMERA_SERVICE) as CameraManager
        // The camera facing the user when the front camera is preferred, else the one facing away.
        val cameraId = CameraActivity.cameraId(cameraManager, this.preferFrontCamera)
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        val source =
            characteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)
        // Only a reported REALTIME source is stored; otherwise the field keeps its earlier value,
        // and while that is UNKNOWN handleImage decides the base from the first image.
        if (source != null && source == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) this.timeBaseSource =
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME

        //Skapa bakgrundstråd för att kontrollera kamera
        this.backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        this.backgroundHandler = Handler(backgroundThread!!.looper)
        // If the surface already exists the camera opens now; otherwise surfaceTextureListener
        // opens it when the surface appears.
        if (textureView!!.isAvailable) {
            openCamera(
                textureView!!.width,
                textureView!!.height
            )
        } else {
            textureView!!.setSurfaceTextureListener(this.surfaceTextureListener)
        }
        // Images left from a previous run are closed and dropped before the new looper starts.
        imageQueue.forEach { it.close() }
        imageQueue.clear()
        // A new ImageLooper is made on each resume because onPause ends the previous thread and a
        // Thread cannot be started twice.
        this.looper = ImageLooper()
        looper.start()

        // Register for sensor updates.
        if (gyroscopeSensor != null) {
            // Listeners registered without a Handler get events on the main thread, so
            // onSensorChanged runs alongside processFrame on the looper; setAutoExposureLocked,
            // which both call, is synchronized.
            sensorManager.registerListener(
                this,
                gyroscopeSensor,
                SensorManager.SENSOR_DELAY_GAME
            )
        }

        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            // The fourth argument is the maximum report latency in microseconds, so accelerometer
            // and magnetometer events are batched for at most 3 µs.
            sensorManager.registerListener(
                this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME, 3
            )
        }

        val magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (magneticField != null) {
            sensorManager.registerListener(
                this, magneticField,
                SensorManager.SENSOR_DELAY_GAME, 3
            )
        }
    }

    /**
     * Takes cameraLock, sets up sizes, the ImageReader and the view transform, then asks
     * CameraManager to open the camera. The lock stays held until stateCallback reports an
     * outcome, or is released here when opening fails first. width and height are the current view
     * size for configureTransform.
     */
    protected fun openCamera(width: Int, height: Int) {

            // First check if activity is closing
            if (this.isFinishing) return
        val cameraManager = this.getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // Waits up to 10 s for an earlier open or close to finish; on timeout it shows a
            // non-cancellable error dialog and does not open the camera.
            if (!cameraLock.tryAcquire(10000L, TimeUnit.MILLISECONDS)) {
                val builder = DialogBuilder(this)
                builder.setTitle(getString(R.string.error))
                builder.setMessage(getString(R.string.could_not_access_camera))
                builder.setCancelable(false)
                builder.setPositiveButton(
                    getString(R.string.ok),
                    DialogClickListener(this, 6)
                )
                builder.create().show()
                return
            }
            // The choice must match the one in onResume, where the timestamp source was read for
            // the same camera. Frames of a camera facing the user are mirrored.
            this.cameraId = CameraActivity.cameraId(cameraManager, this.preferFrontCamera)
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId!!)
            this.isFrontCamera = cameraCharacteristics!!.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
            val map =
                cameraCharacteristics!!.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val orientation =
                cameraCharacteristics!!.get(CameraCharacteristics.SENSOR_ORIENTATION)
            if (map != null) {

                // The MediaRecorder size with the smallest width becomes the analysis stream size;
                // among equal widths the earlier entry wins.
                val largest = chooseMinWidthSize(
                    map.getOutputSizes(
                        MediaRecorder::class.java
                    )
                )
                this.mVideoSize = largest
                // The reader of an earlier resume is closed with the images it still holds.
                if (this::mImageReader.isInitialized) mImageReader.close()
                // YUV_420_888 with up to 25 images acquired at once; the looper closes queued
                // images down to 3 whenever more than 18 are waiting.
                mImageReader = ImageReader.newInstance(
                    this.mVideoSize.width,
                    this.mVideoSize.height,
                    ImageFormat.YUV_420_888,
                    25
                )
                // A null Handler delivers onImageAvailable on the calling thread's looper, here
                // the main thread, where the listener only moves images into imageQueue.
                this.mImageReader.setOnImageAvailableListener(imageListener, null)

                previewSize = chooseVideoSize(
                    map.getOutputSizes(
                        SurfaceTexture::class.java
                    )
                )

                // The view's aspect ratio follows the screen: in portrait the preview's width and
                // height are passed swapped.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onPreviewSizeSelected(previewSize!!.width, previewSize!!.height)
                    textureView!!.setAspectRatio(previewSize!!.width, previewSize!!.height)
                } else {
                    onPreviewSizeSelected(previewSize!!.height, previewSize!!.width)
                    textureView!!.setAspectRatio(
                        previewSize!!.height,
                        previewSize!!.width
                    )
                }
                configureTransform(width, height)
                try {
                    // With no Handler, stateCallback runs on this thread's looper. A
                    // SecurityException means no callback will come, so the lock is released here.
                    cameraManager.openCamera(cameraId!!, stateCallback, null)
                } catch (e: SecurityException) {
                    Log.e("Error", "SecurityException")
                    cameraLock.release()
                }
            } else {
                throw RuntimeException("Cannot get available preview/video sizes")
            }
        } catch (e: CameraAccessException) {
            // An access failure releases the lock, tells the user and finishes the activity; a
            // NullPointerException, such as from a missing characteristic, only releases the lock.
            cameraLock.release()
            Toast.makeText(this, "Cannot access the camera.", Toast.LENGTH_SHORT).show()
            this.finish()
        } catch (e: NullPointerException) {
            cameraLock.release()
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.")
        }
    }

    /**
     * Accepts status when the current one is 4 or lower, when the new one is higher, or when it is
     * lower and more than 1500 ms have passed since the last accepted change. Example: 9 accepted
     * at t = 1000 ms blocks 2 at t = 2000 but lets it through at t = 2600. Statuses 5 to 8 are
     * stored and timed but show no message, so they also hold back lower statuses.
     */
    protected fun showDetectionStatus(status: Int) {
        Log.d("detectionStatus", "Detection Status: $status")
        val time = SystemClock.elapsedRealtime()
        if (this.detectionStatus <= 4 || status > this.detectionStatus || status < this.detectionStatus && time > this.lastStatusTime + 1500) {
            this.detectionStatus = status
            this.lastStatusTime = time
            val message: String
            // Statuses 3 and 4 report a tilt direction only when tilt warnings are enabled and
            // fall back to the no-object message otherwise.
            when (status) {
                1 -> message = getString(R.string.statusPhoneNotStill)
                2 -> message = getString(R.string.statusNoObject)
                3 ->

                    message =
                        if (AppSettings.tiltWarningsEnabled) getString(R.string.statusTiltedLeft) else getString(
                            R.string.statusNoObject
                        )

                4 -> message = if (AppSettings.tiltWarningsEnabled) getString(R.string.statusTiltedRight
                ) else getString(R.string.statusNoObject)
                9 -> message = getString(R.string.statusCrossingLeft)
                10 -> message = getString(R.string.statusCrossingRight)
                else -> return
            }
            showStatusMessage(message)
        }
    }

    /**
     * Stops the looper first so no frame is processed while closing, then closes the session and
     * device under cameraLock, then ends the background thread; sensors are unregistered last.
     * Each step swallows its own exceptions so the next still runs, for example when looper was
     * never initialised.
     */
    override fun onPause() {

        try {
            this.looper.stopRequested = true
            // interrupt wakes the looper from its 5 s queue poll, and the resulting
            // InterruptedException ends its run method before join returns.
            looper.interrupt()
            looper.join()
        } catch (e: Exception) {
        }

        try {
            try {
                // acquire blocks while an openCamera is still waiting for stateCallback, so the
                // device is not closed in the middle of an open.
                cameraLock.acquire()
                if (captureSession != null) {
                    captureSession!!.close()
                    captureSession = null
                }
                if (null != this.cameraDevice) {
                    this.cameraDevice!!.close()
                    this.cameraDevice = null
                }
            } catch (e: InterruptedException) {
                throw RuntimeException("Interrupted while trying to lock camera closing.")
            } finally {
                cameraLock.release()
            }
        } catch (e: Exception) {
        }

        try {
            // quitSafely lets handler messages already due finish before the thread ends; join
            // waits for that before the handler references are cleared.
            this.backgroundThread!!.quitSafely()
            try {
                backgroundThread!!.join()
                this.backgroundThread = null
                this.backgroundHandler = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
        }

        super.onPause()


        try {
            sensorManager.unregisterListener(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Accelerometer events update the roll-based tiltState, magnetometer events only store
     * readings, and gyroscope events update phoneStill. Nothing changes once sessionStopping is
     * set.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (sessionStopping) return

        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, this.accelValues, 0, accelValues.size)
            // The y and z accelerometer values are swapped before the rotation matrix is built, so
            // the angles describe a device frame with those two axes exchanged.
            val temp = this.accelValues[1]
            this.accelValues[1] = this.accelValues[2]
            this.accelValues[2] = temp
            SensorManager.getRotationMatrix(
                this.rotationMatrix,
                null,
                this.accelValues,
                this.magneticValues
            )
            SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles)
            val sensorRotation = windowManager.defaultDisplay.rotation

            val azimuth = this.orientationAngles[0]
            // Pitch and roll are converted from radians to degrees; only roll feeds the tilt
            // logic.
            val pitch = this.orientationAngles[1] * 180f / Math.PI
            var roll = this.orientationAngles[2] * 180f / Math.PI

            Log.d(
                "OrientationAngles",
                " x " + azimuth * 180f / Math.PI + "y " + pitch + "z " + roll
            )
            // The index advances before the write, so the first reading lands in slot 1; it wraps
            // after slot 7.
            this.orientationIndex++
            if (this.orientationIndex >= this.orientationHistory.size) this.orientationIndex = 0

            // Roll is shifted by +90 or -90 degrees for the two landscape display rotations and
            // left as is for 0 and 180.
            when (sensorRotation) {
                Surface.ROTATION_0 -> {}
                Surface.ROTATION_90 -> roll += 90.0
                Surface.ROTATION_180 -> {}
                Surface.ROTATION_270 -> roll -= 90.0
                else -> {}
            }


            // Tilt uses hysteresis on the mean roll of all eight slots: from level it enters left
            // below -1.5 and right above 1.5 degrees, and returns to level only once the mean
            // comes back past -1.0 or 1.0. Example: a mean of -1.2 keeps a left tilt but does not
            // start one. Each entry into a tilted state clears the exposure lock.
            this.orientationHistory[this.orientationIndex] = roll
            // Tilt detection
            if (this.tiltState == 0) {
                // Default state (no tilt)
                if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) < -1.5) {
                    this.tiltState = -1
                    setAutoExposureLocked(false)
                } else if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) > 1.5) {
                    this.tiltState = 1
                    setAutoExposureLocked(false)
                }
            } else if (this.tiltState == -1) {
                // Tilting left state
                if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) > 1.5) {
                    this.tiltState = 1
                    setAutoExposureLocked(false)
                } else if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) > -1.0) {
                    this.tiltState = 0
                }
            } else {
                // Tilting right state
                if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) < -1.5) {
                    this.tiltState = -1
                    setAutoExposureLocked(false)
                } else if (this.orientationHistory.sum() / (this.orientationHistory.size * 1.0) < 1.0) {
                    this.tiltState = 0
                }
            }
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, this.magneticValues, 0, magneticValues.size)
        }

        // Compared by identity with the registered gyroscope, so this branch runs only when
        // onCreate found one.
        if (event.sensor == gyroscopeSensor) {
            val stopThreshold: Double
            if (this.isJitteryDevice) {
                stopThreshold = 14.00
            } else if (this.isStandardThreshold) {
                stopThreshold = 6.00
            } else {
                stopThreshold = 3.00
            }
            // Each axis stores the new reading minus a tenth of that ring's current sum, clipped
            // to [-2, 2], which takes out a steady offset. Example: a reading of 0.5 with a ring
            // sum of 3.0 stores 0.5 - 0.3 = 0.2.
            this.accelIndex++
            if (this.accelIndex >= this.gyroXHistory.size) this.accelIndex = 0
            this.gyroXHistory[this.accelIndex] = max(
                -2.0f,
                min(2.0f, event.values[0] - this.gyroXHistory.sum() / (this.gyroXHistory.size + 2))
            )
            this.gyroYHistory[this.accelIndex] = max(
                -2.0f,
                min(2.0f, event.values[1] - this.gyroYHistory.sum() / (this.gyroXHistory.size + 2))
            )
            this.gyroZHistory[this.accelIndex] = max(
                -2.0f,
                min(2.0f, event.values[2] - this.gyroZHistory.sum() / (this.gyroXHistory.size + 2))
            )

            Log.d(
                "Gyro",
                "X:" + abs(this.gyroXHistory.sum()) + " Y:" + abs(
                    this.gyroYHistory.sum()
                ) + "Z:" + abs(
                    this.gyroZHistory.sum()
                )
            )

            // phoneStill has hysteresis: it turns false when any axis sum exceeds the stop
            // threshold and back to true only when all three sums are within 0.20. Losing
            // stillness also clears the exposure lock and ends the still-period timer, logging
            // once the period passed 5 s.
            if (this.phoneStill) {
                if (phoneStillStartTime == -1L) {
                    phoneStillStartTime = System.currentTimeMillis()
                    Log.d("soundtyp", "setting phoneStillStartTime")
                }


                if (abs(this.gyroXHistory.sum()) > stopThreshold || abs(
                        this.gyroYHistory.sum()
                    ) > stopThreshold || abs(
                        this.gyroZHistory.sum()
                    ) > stopThreshold
                ) {
                    this.phoneStill = false
                    setAutoExposureLocked(false)
                    if (System.currentTimeMillis() - phoneStillStartTime > 5_000) {
                        Log.d("soundtyp", "playsound")
                    }
                    phoneStillStartTime = -1
                }
            } else if ((abs(this.gyroXHistory.sum()) <= 0.20) && (abs(
                    this.gyroYHistory.sum()
                ) <= 0.20) && (abs(
                    this.gyroZHistory.sum()
                ) <= 0.20)
            ) this.phoneStill = true
        }
    }

    /**
     * Both the main-thread sensor handler and processFrame on the looper call this. It acts only
     * on a change of state; previewRequestBuilder must already exist, while a missing
     * captureSession is caught and printed.
     */
    @Synchronized
    fun setAutoExposureLocked(locked: Boolean) {
        if (this.exposureLocked != locked) {
            this.exposureLocked = locked
            Log.d("Progress", "setAutoExposure")

            // With the AppSettings camera fix flag on, auto-exposure is never locked while white
            // balance still follows locked.
            val lock = if (!AppSettings.samsungCameraFix) locked else false

            previewRequestBuilder!!.set(CaptureRequest.CONTROL_AE_LOCK, lock)
            previewRequestBuilder!!.set(CaptureRequest.CONTROL_AWB_LOCK, locked)

            // The new repeating request carries this callback, which copies each completed frame's
            // exposure time into exposureTime for the timestamp offset in handleImage; until such
            // a request completes, exposureTime stays 0.
            val captureCallback: CameraCaptureSession.CaptureCallback =
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult
                    ) {
                        super.onCaptureCompleted(session, request, result)
                        val exposureTime = result[CaptureResult.SENSOR_EXPOSURE_TIME]

                        if (exposureTime != null) {
                            this@CameraDetectionActivity.exposureTime = exposureTime
                        }
                    }
                }

            try {
                previewRequest = previewRequestBuilder!!.build()
                captureSession!!.setRepeatingRequest(
                    previewRequest!!,
                    captureCallback,
                    backgroundHandler
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Runs on the ImageLooper thread from handleImage with the nine-frame ring full; the last
     * frame is the newest and the one before it the previous. Returns true only after reporting a
     * finish through onFinishDetected, though handleImage ignores the value. Most state lives in
     * ChestDetector, whose counters advance once per call.
     */
    fun processFrame(): Boolean {
        val isDetecting: Boolean = ChestDetector.isDetecting
        val frames: LinkedList<AnalysisFrame> =
            frameQueue
        val backgroundFrame: AnalysisFrame? =
            this.backgroundFrame

        Log.d("FrameCount", "FrameCount:" + ChestDetector.leftBound)


        // Rolling record of the last 17 phoneStill samples, one per processed frame, kept in
        // ChestDetector.
        val phoneStillHistory: LinkedList<Boolean> = ChestDetector.history
        phoneStillHistory.add(phoneStill)
        if (phoneStillHistory.size > 17) {
            phoneStillHistory.removeFirst()
        }

        // The distance setting picks the minimum peak ratio and a triangular smoothing kernel: 17
        // taps for ordinal 0, 15 for 1 and 13 for 2; any other ordinal leaves the previous values.
        when (AppSettings.detectionDistance.ordinal) {
            0 -> {
                ChestDetector.minPeakRatio = 0.12
                ChestDetector.smoothKernel = doubleArrayOf(
                    1.0,
                    2.0,
                    3.0,
                    4.0,
                    5.0,
                    6.0,
                    7.0,
                    7.0,
                    7.0,
                    7.0,
                    7.0,
                    6.0,
                    5.0,
                    4.0,
                    3.0,
                    2.0,
                    1.0
                )
            }

            1 -> {
                ChestDetector.minPeakRatio = 0.085
                ChestDetector.smoothKernel = doubleArrayOf(
                    1.0,
                    2.0,
                    3.0,
                    4.0,
                    5.0,
                    6.0,
                    7.0,
                    7.0,
                    7.0,
                    6.0,
                    5.0,
                    4.0,
                    3.0,
                    2.0,
                    1.0
                )
            }

            2 -> {
                ChestDetector.minPeakRatio = 0.06
                ChestDetector.smoothKernel =
                    doubleArrayOf(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 6.0, 5.0, 4.0, 3.0, 2.0, 1.0)
            }
        }

        Log.d("detectionDistance", "MinAthleteHeight: " + ChestDetector.minPeakRatio)

        val currentFrame: AnalysisFrame = frames.last()
        val lastFrame: AnalysisFrame = frames[frames.size - 2]

        // When ChestDetector.isDetecting is set, the two newest frames are reported at once as
        // copies with the current frame's timestamp, status 10 is shown and the flag is cleared,
        // skipping every check below.
        if (isDetecting) {
            val currentFrameCopy = currentFrame.pixels!!.copyOf()
            val lastFrameCopy = lastFrame.pixels!!.copyOf()

            val finalLastFrame = AnalysisFrame(currentFrame.width, currentFrame.height, lastFrameCopy)
            val finalCurrentFrame =
                AnalysisFrame(currentFrame.width, currentFrame.height, currentFrameCopy)

            finalLastFrame.timestamp = lastFrame.timestamp
            finalCurrentFrame.timestamp = currentFrame.timestamp
            finalLastFrame.exposureTime = lastFrame.exposureTime
            finalCurrentFrame.exposureTime = currentFrame.exposureTime

            onFinishDetected(
                currentFrame.timestamp,
                false,
                finalLastFrame,
                finalCurrentFrame
            ) // Report detected finish

            onCropFrameCaptured(finalCurrentFrame)
            onBackgroundFrameCaptured(finalLastFrame)

            showDetectionStatus(10)
            ChestDetector.isDetecting = false
            return true
        } else {
            // A change in width between the newest, previous and oldest frames resets detection,
            // since peak positions from frames of different size cannot be compared.
            if (currentFrame.width != lastFrame.width || currentFrame.width != frames.first().width) {
                // Frame sizes differ, reset detection
                ChestDetector.ChestAnalysis.resetDetection(this, currentFrame)
                return false
            } else if (ChestDetector.isCalibrating) {
                // If background frame is dynamic, it will also change sizes, so check compatibility
                if (backgroundFrame!!.width != currentFrame.width) {
                    // Sizes not compatible, reset detection back to normal state
                    ChestDetector.ChestAnalysis.resetDetection(this, currentFrame)
                    return false
                }
            }

            // First comparison is newest against previous; during calibration its status is
            // replaced below by a comparison against the background.
            var status: Int =
                ChestDetector.ChestAnalysis.detectChests(currentFrame, lastFrame, false)

            // ChestDetector.frameCount counts consecutive frames with almost no difference to the
            // previous one, and frameIndex consecutive frames whose ratio lies strictly between
            // 0.25 and 0.75; any other frame resets the counter to 0.
            if (currentFrame.diffScore < 0.0001) {
                ChestDetector.frameCount += 1
            } else {
                ChestDetector.frameCount = 0
            }

            if ((currentFrame.ratio > 0.25f) && (currentFrame.ratio < 0.75f)) {
                ChestDetector.frameIndex += 1
            } else {
                ChestDetector.frameIndex = 0
            }

            // After more than 45 frames of both kinds with no still sample among the last 17, the
            // standard gyro threshold of 6 is replaced by 3, at most once; the hint runnable is
            // posted only when its feature flag is on.
            if (ChestDetector.frameCount > 45 && ChestDetector.frameIndex > 45) {
                var stillConsecutive = false
                for (`val` in phoneStillHistory) {
                    if (`val`) {
                        stillConsecutive = true
                        break
                    }
                }
                if (!stillConsecutive && this.isStandardThreshold) {
                    // Phone was not still in the recent history: switch to the relaxed threshold
                    if (FeatureFlags.showCalibrationHint) {
                        runOnUiThread(CameraActivityRunnable(this, 0))
                    }
                    this.isStandardThreshold = false
                }
            }

            // leftBound is a cool-down counter after a trigger: a trigger sets it to 0, each later
            // frame adds 1, and it returns to -1 on passing 5. The status and trigger block needs
            // leftBound < 0, so the five frames after a trigger are not checked and the sixth is.
            if (ChestDetector.leftBound >= 0) {
                // Mid-detection
                ChestDetector.leftBound += 1
                if (ChestDetector.leftBound > 5) {
                    ChestDetector.leftBound = -1
                }
            }

            val isDebugActivity: Boolean = (this is DebugActivity)

            // A moving phone shows status 1, resets detection and then falls through to return
            // false.
            if (!this.phoneStill) {
                // Phone is not still
                showDetectionStatus(1)

                ChestDetector.ChestAnalysis.resetDetection(this, currentFrame)

            } else {
                ChestDetector.isCapturing = true

                // Outside the debug activity a UI runnable is posted for each still frame.
                if (!isDebugActivity) runOnUiThread(
                    ActivityRunnable(
                        2,
                        this,
                        true
                    )
                )

                // A near-zero difference to the previous frame means nothing moved. Outside
                // calibration the method returns false, after drawing overlays in the debug
                // activity; during calibration it checks whether the scene stayed static long
                // enough to end calibration.
                if (currentFrame.diffScore < 0.0001) {
                    // No live object detected
                    if (!ChestDetector.isCalibrating) {
                        // Either there are no chests in the frame, or it's a bad frame, show nothing
                        if (isDebugActivity) {
                            // DEBUG
                            showDebugBackground(
                                Bitmap.createBitmap(
                                    frames.first().pixels!!,
                                    frames.first().width,
                                    frames.first().height,
                                    Bitmap.Config.RGB_565
                                )
                            )

                            // The overlay is drawn on a copy of originalPixels: deviations, a
                            // corner marker, a bottom marker whose colour depends on rightBound >
                            // 4, and one column per left and right peak in two colours.
                            val debugFrame: IntArray = currentFrame.originalPixels!!.copyOf()

                            ChestDetector.ChestAnalysis.markDeviations(
                                debugFrame,
                                currentFrame.width,
                                currentFrame.height,
                                currentFrame.deviations
                            )
                            ChestDetector.ChestAnalysis.fillCorner(
                                debugFrame,
                                currentFrame.width,
                                currentFrame.height,
                                -0xff0100
                            )
                            if (ChestDetector.rightBound > 4) {
                                ChestDetector.ChestAnalysis.fillBottomCorner(
                                    debugFrame,
                                    currentFrame.width,
                                    currentFrame.height,
                                    -0x10000
                                )
                            } else {
                                ChestDetector.ChestAnalysis.fillBottomCorner(
                                    debugFrame,
                                    currentFrame.width,
                                    currentFrame.height,
                                    -0x100
                                )
                            }
                            if (currentFrame.diffScore > 0.0001) {
                                ChestDetector.ChestAnalysis.fillBottomCorner(
                                    debugFrame,
                                    currentFrame.width,
                                    currentFrame.height,
                                    -0xff0100
                                )
                            }

                            var i = 0
                            val length: Int = currentFrame.leftPeaks.size
                            while (i < length) {
                                ChestDetector.ChestAnalysis.fillColumn(
                                    currentFrame.width, currentFrame.height,
                                    currentFrame.leftPeaks[i].toInt(), -0xff0100, debugFrame
                                )
                                i++
                            }

                            var j = 0
                            val lengths: Int = currentFrame.rightPeaks.size
                            while (j < lengths) {
                                ChestDetector.ChestAnalysis.fillColumn(
                                    currentFrame.width,
                                    currentFrame.height,
                                    currentFrame.rightPeaks[j].toInt(), -0xffff01, debugFrame
                                )
                                j++
                            }

                            showDebugFrame(
                                Bitmap.createBitmap(
                                    debugFrame,
                                    currentFrame.width,
                                    currentFrame.height,
                                    Bitmap.Config.RGB_565
                                )
                            )
                        }
                        return false
                    } else {
                        // We are in static frame calibration mode
                        Log.d("frameSize", "frame size:" + frames.size)
                        // With the nine-frame ring this index is 0, the oldest frame, eight frames
                        // before the newest.
                        val compareFrame: AnalysisFrame = frames[frames.size - 1 - 8]

                        // rightBound counts static frames during calibration; only once it reaches
                        // 8 is the oldest frame compared with the newest. If they also barely
                        // differ, calibration ends, both counters return to -1 and the exposure
                        // lock is released; otherwise the count restarts at -1.
                        if (ChestDetector.rightBound < 8) {
                            ChestDetector.rightBound += 1

                        } else {
                            ChestDetector.ChestAnalysis.detectChests(compareFrame, currentFrame, false)
                            if (compareFrame.diffScore < 0.0001) {
                                ChestDetector.isCalibrating = false
                                ChestDetector.leftBound = -1
                                ChestDetector.rightBound = -1
                                setAutoExposureLocked(false)
                                return false
                            }

                            ChestDetector.rightBound = -1
                        }
                    }
                } else {
                    // Any motion restarts the static-frame count.
                    ChestDetector.rightBound = -1
                }

                // Exposure and white balance are locked for every still frame that gets here; the
                // calibration exit above and the tilt and motion handlers in onSensorChanged
                // unlock them.
                setAutoExposureLocked(true)

                // The first such frame starts calibration by copying the oldest ring frame's
                // pixels, timestamp, exposure and size into backgroundFrame; later frames are
                // compared with that background, third argument true, and that result replaces
                // status.
                if (!ChestDetector.isCalibrating) {
                    ChestDetector.isCalibrating = true

                    val background: AnalysisFrame = backgroundFrame!!
                    val firstFrame: AnalysisFrame = frames.first()
                    val firstPixels: IntArray = firstFrame.pixels!!
                    for (i in firstPixels.indices) {
                        background.pixels?.set(i, firstPixels[i])
                    }

                    background.timestamp = firstFrame.timestamp
                    background.exposureTime = firstFrame.exposureTime
                    background.width = firstFrame.width
                    background.height = firstFrame.height
                } else {
                    status =
                        ChestDetector.ChestAnalysis.detectChests(currentFrame, backgroundFrame!!, true)
                }

                if (isDebugActivity) {
                    // DEBUG
                    val debugFrame: IntArray = currentFrame.originalPixels!!.copyOf()

                    ChestDetector.ChestAnalysis.markDeviations(
                        debugFrame,
                        currentFrame.width,
                        currentFrame.height,
                        currentFrame.deviations
                    )
                    ChestDetector.ChestAnalysis.fillCorner(
                        debugFrame,
                        currentFrame.width,
                        currentFrame.height,
                        -0xff0100
                    )
                    if (ChestDetector.rightBound > 4) {
                        ChestDetector.ChestAnalysis.fillBottomCorner(
                            debugFrame,
                            currentFrame.width,
                            currentFrame.height,
                            -0x10000
                        )
                    } else {
                        ChestDetector.ChestAnalysis.fillBottomCorner(
                            debugFrame,
                            currentFrame.width,
                            currentFrame.height,
                            -0x100
                        )
                    }
                    if (currentFrame.diffScore > 0.0001) {
                        ChestDetector.ChestAnalysis.fillBottomCorner(
                            debugFrame,
                            currentFrame.width,
                            currentFrame.height,
                            -0xff0100
                        )
                    }

                    var i = 0
                    val length: Int = currentFrame.leftPeaks.size
                    while (i < length) {
                        ChestDetector.ChestAnalysis.fillColumn(
                            currentFrame.width, currentFrame.height,
                            currentFrame.leftPeaks[i].toInt(), -0xff0100, debugFrame
                        )
                        i++
                    }

                    var j = 0
                    val lengths: Int = currentFrame.rightPeaks.size
                    while (j < lengths) {
                        ChestDetector.ChestAnalysis.fillColumn(
                            currentFrame.width, currentFrame.height,
                            currentFrame.rightPeaks[j].toInt(), -0xffff01, debugFrame
                        )
                        j++
                    }

                    showDebugFrame(
                        Bitmap.createBitmap(
                            debugFrame,
                            currentFrame.width,
                            currentFrame.height,
                            Bitmap.Config.RGB_565
                        )
                    )
                }

                // Detector status 1 becomes 2, 3 or 4 according to tiltState; 2 and 3 become 5, 4
                // becomes 6, and any other value runs the crossing check.
                if (ChestDetector.leftBound < 0) {
                    when (status) {
                        1 -> {
                            // No object found; report the tilt direction when the phone is tilted
                            if (this.tiltState == 0) {
                                showDetectionStatus(2)
                            } else if (this.tiltState == -1) {
                                showDetectionStatus(3)
                            } else {
                                showDetectionStatus(4)
                            }
                        }

                        2, 3 -> showDetectionStatus(5)

                        4 -> showDetectionStatus(6)
                        else -> {
                            // Check for running backwards
                            val frameWidth = currentFrame.width.toDouble()
                            // Each current peak is given the position of its matching
                            // previous-frame peak. The start values of -2 and 3 frame widths lie
                            // outside the frame, so unmatched peaks keep them and never count as
                            // crossing the midline.
                            val newLeftPeaks = DoubleArray(currentFrame.leftPeaks.size)
                            val newRightPeaks = DoubleArray(currentFrame.rightPeaks.size)

                            for (i in newLeftPeaks.indices) newLeftPeaks[i] = -2.0 * frameWidth
                            for (i in newRightPeaks.indices) newRightPeaks[i] = 3.0 * frameWidth


                            // Find the closest peaks from previous frame to match motion path
                            for (i in currentFrame.leftPeaks.indices) {
                                var j = 0
                                val length: Int = lastFrame.leftPeaks.size
                                while (j < length) {
                                    // A previous peak becomes the match when it is closer than the
                                    // current match and within 0.47 frame widths. Example: width
                                    // 480, current left peak 230, previous peaks 250 and 400: 250
                                    // is 20 away and taken; 400 is 170 away, under 225.6 but
                                    // farther than 20, so 250 stays.
                                    if ((
                                                abs(lastFrame.leftPeaks[j].toDouble() - currentFrame.leftPeaks[i].toDouble())
                                            ) < (
                                                abs(
                                                    newLeftPeaks[i] - currentFrame.leftPeaks[i].toDouble()
                                                )
                                                ) && (
                                            abs(lastFrame.leftPeaks[j].toDouble() - currentFrame.leftPeaks[i].toDouble()))
                                        < 0.47 * frameWidth
                                    ) {
                                        newLeftPeaks[i] = lastFrame.leftPeaks[j].toDouble()
                                    }
                                    j++
                                }
                            }

                            for (i in currentFrame.rightPeaks.indices) {
                                var j = 0
                                val length: Int = lastFrame.rightPeaks.size
                                while (j < length) {
                                    if (
                                        abs(
                                            lastFrame.rightPeaks[j].toDouble() - currentFrame.rightPeaks[i].toDouble()
                                        ) < abs(
                                            newRightPeaks[i] - currentFrame.rightPeaks[i].toDouble()
                                        ) && abs(
                                            lastFrame.rightPeaks[j].toDouble() - currentFrame.rightPeaks[i].toDouble()
                                        ) < 0.47 * frameWidth
                                    ) {
                                        newRightPeaks[i] = lastFrame.rightPeaks[j].toDouble()
                                    }
                                    j++
                                }
                            }

                            // Count how many left peaks in current frame are on the left side while in previous on the right
                            // Count how many right peaks in current frame are on the right side while in previous on the left
                            // If there are two or more such cases in total, report status 7 and stop
                            var badLeftRight = 0

                            // A left peak counts when it is now left of the midline but its match
                            // was at or right of it; a right peak counts in the mirrored case. Two
                            // or more such peaks in total give status 7 and no trigger.
                            for (i in currentFrame.leftPeaks.indices) {
                                if (
                                    currentFrame.leftPeaks[i] < frameWidth / 2 && newLeftPeaks[i] >= frameWidth / 2
                                ) {
                                    badLeftRight += 1
                                }
                            }

                            for (i in currentFrame.rightPeaks.indices) {
                                if (
                                    currentFrame.rightPeaks[i] >= frameWidth / 2 && newRightPeaks[i] < frameWidth / 2
                                ) {
                                    badLeftRight += 1
                                }
                            }
                            if (badLeftRight >= 2) {
                                showDetectionStatus(7)
                                return false
                            }


                            // Check for left trigger
                            run {
                                // With fewer than two such peaks, a left peak that moved from the
                                // right half into the left half triggers a finish; left peaks now
                                // in the right half are skipped.
                                var i = 0
                                val length: Int = currentFrame.leftPeaks.size
                                val currentPixels: IntArray? = currentFrame.pixels
                                val lastPixels: IntArray? = lastFrame.pixels
                                while (i < length) {
                                    if (!(currentFrame.leftPeaks[i] < frameWidth / 2)) {
                                        i++
                                        continue
                                    }

                                    if (newLeftPeaks[i] >= frameWidth / 2) {
                                        ChestDetector.leftBound = 0

                                        // percentage is the fraction of the frame interval at
                                        // which the peak reached the midline, by linear
                                        // interpolation. Example: previous 250, current 230, half
                                        // width 240 gives 10 / 20 = 0.5, so timestamps of
                                        // 1,000,000,000 and 1,033,000,000 ns give a crossing time
                                        // of 1,016,500,000 ns.
                                        val percentage =
                                            (newLeftPeaks[i] - (frameWidth / 2)) / (newLeftPeaks[i] - currentFrame.leftPeaks[i].toDouble())

                                        currentFrame.crossingTime =
                                            (lastFrame.timestamp + ((currentFrame.timestamp - lastFrame.timestamp) * percentage)).toLong()

                                        // Both pixel arrays are copied and a column is drawn into
                                        // each copy, the current peak position in the newest frame
                                        // and its match in the previous, so the ring buffers stay
                                        // untouched.
                                        val newLatestFrame: IntArray =
                                            currentPixels!!.copyOf()
                                        val newPixels: IntArray = lastPixels!!.copyOf()
                                        ChestDetector.ChestAnalysis.fillColumn(
                                            currentFrame.width,
                                            currentFrame.height,
                                            currentFrame.leftPeaks[i].toInt(),
                                            -1,
                                            newLatestFrame
                                        )
                                        ChestDetector.ChestAnalysis.fillColumn(
                                            currentFrame.width,
                                            currentFrame.height,
                                            newLeftPeaks[i].toInt(),
                                            -1,
                                            newPixels
                                        )

                                        val finalLastFrame =
                                            AnalysisFrame(
                                                currentFrame.width,
                                                currentFrame.height,
                                                newPixels
                                            )
                                        val finalCurrentFrame =
                                            AnalysisFrame(
                                                currentFrame.width,
                                                currentFrame.height,
                                                newLatestFrame
                                            )

                                        finalLastFrame.timestamp = lastFrame.timestamp
                                        finalCurrentFrame.timestamp = currentFrame.timestamp
                                        finalLastFrame.exposureTime = lastFrame.exposureTime
                                        finalCurrentFrame.exposureTime = currentFrame.exposureTime

                                        // The finish is reported with the interpolated crossing
                                        // time rather than the frame timestamp; status 9 follows,
                                        // and leftBound = 0 above starts the cool-down.
                                        onFinishDetected(
                                            currentFrame.crossingTime,
                                            false,
                                            finalLastFrame,
                                            finalCurrentFrame
                                        ) // Report detected finish

                                        onCropFrameCaptured(finalCurrentFrame)
                                        onBackgroundFrameCaptured(finalLastFrame)

                                        showDetectionStatus(9)
                                        return true
                                    }
                                    i++
                                }
                            }


                            // Check for right trigger
                            run {
                                // Mirror of the left check: a right peak now in the right half
                                // whose match was in the left half triggers, reported with status
                                // 10.
                                var i = 0
                                val length: Int = currentFrame.rightPeaks.size
                                val currentPixels: IntArray? = currentFrame.pixels
                                val lastPixels: IntArray? = lastFrame.pixels
                                while (i < length) {
                                    if (!(currentFrame.rightPeaks[i] >= frameWidth / 2)) {
                                        i++
                                        continue
                                    }

                                    if (newRightPeaks[i] < frameWidth / 2) {
                                        ChestDetector.leftBound = 0

                                        // Example: previous 230, current 250, half width 240 gives
                                        // (240 - 230) / (250 - 230) = 0.5.
                                        val percentage =
                                            (frameWidth / 2 - newRightPeaks[i]) / (currentFrame.rightPeaks[i] - newRightPeaks[i])

                                        Log.d("debug3", "r R$percentage")

                                        currentFrame.crossingTime =
                                            (lastFrame.timestamp + ((currentFrame.timestamp - lastFrame.timestamp) * percentage)).toLong()

                                        val newLatestFrame: IntArray =
                                            currentPixels!!.copyOf()
                                        val newPixels: IntArray = lastPixels!!.copyOf()
                                        ChestDetector.ChestAnalysis.fillColumn(
                                            currentFrame.width,
                                            currentFrame.height,
                                            currentFrame.rightPeaks[i].toInt(),
                                            -1,
                                            newLatestFrame
                                        )
                                        ChestDetector.ChestAnalysis.fillColumn(
                                            currentFrame.width,
                                            currentFrame.height,
                                            newRightPeaks[i].toInt(),
                                            -1,
                                            newPixels
                                        )

                                        val finalLastFrame =
                                            AnalysisFrame(
                                                currentFrame.width,
                                                currentFrame.height,
                                                newPixels
                                            )
                                        val finalCurrentFrame =
                                            AnalysisFrame(
                                                currentFrame.width,
                                                currentFrame.height,
                                                newLatestFrame
                                            )

                                        finalLastFrame.timestamp = lastFrame.timestamp
                                        finalCurrentFrame.timestamp = currentFrame.timestamp
                                        finalLastFrame.exposureTime = lastFrame.exposureTime
                                        finalCurrentFrame.exposureTime = currentFrame.exposureTime

                                        onFinishDetected(
                                            currentFrame.crossingTime,
                                            false,
                                            finalLastFrame,
                                            finalCurrentFrame
                                        ) // Report detected finish

                                        onCropFrameCaptured(finalCurrentFrame)
                                        onBackgroundFrameCaptured(finalLastFrame)

                                        showDetectionStatus(10)
                                        return true
                                    }
                                    i++
                                }
                            }
                            // Peaks were matched but none crossed the midline.
                            showDetectionStatus(8)
                        }
                    }
                }
            }
            return false
        }
    }

    /**
     * Consumer thread for imageQueue. It drops images when the queue backs up, using two
     * thresholds and a recovery level, and hands the rest to handleImage one at a time.
     */
    inner class ImageLooper : Thread() {
        /**
         * Set by onPause before interrupting; the loop checks it at the top of each pass, and a
         * poll that times out after 5 s comes back to that check.
         */
        @Volatile
        var stopRequested: Boolean = false
        /**
         * skipFrames turns on above 12 queued images and off only below 6, so between those sizes
         * the previous mode continues.
         */
        var skipFrames: Boolean = false

        var loopCount: Long = 0

        var skipNotified: Boolean = false
        var overflowNotified: Boolean = false
        var skippedFrameCount: Long = 0


        override fun run() {
            try {
                Logger.debug("unpolitebugtyp", "ImageLooper run method")
                while (!this.stopRequested) {
                    this.loopCount++

                    // Check if we should skip a frame
                    val imageQueueSize: Int = this@CameraDetectionActivity.imageQueue.size
                    // Above 18 queued images the backlog is closed down to 3, with one UI
                    // notification per looper. Example: a snapshot of 20 drains to 3, and since
                    // the snapshot also exceeds 12, skip mode is on for this pass, so one more
                    // image is dropped and the next one handled.
                    if (imageQueueSize > 18) {
                        if (!overflowNotified) {
                            overflowNotified = true
                            runOnUiThread(
                                CameraActivityRunnable(
                                    this@CameraDetectionActivity,
                                    3
                                )
                            ) // Active overflow detected
                        }
                        while (this@CameraDetectionActivity.imageQueue.size > 3) {
                            val frame = this@CameraDetectionActivity.imageQueue.poll(
                                5L,
                                TimeUnit.SECONDS
                            )
                            frame?.close()
                        }
                    }
                    if (imageQueueSize > 12) {
                        skipFrames = true

                        // The skip notification is sent at most once, never after an overflow
                        // notification, and only after more than 120 passes and 150 skipped
                        // frames.
                        if (!skipNotified && !overflowNotified && this.loopCount > 120 && this.skippedFrameCount > 150) {
                            skipNotified = true
                            runOnUiThread(
                                CameraActivityRunnable(
                                    this@CameraDetectionActivity,
                                    2
                                )
                            ) // Active skipping detected
                        }
                    }

                    if (imageQueueSize < 6) {
                        skipFrames = false
                    }

                    // In skip mode each pass closes the oldest image and handles the next, so two
                    // images leave the queue for every one processed.
                    if (skipFrames) {
                        this.skippedFrameCount++
                        Logger.debug("unpolitebugtyp", "skipFrames = true")
                        // Consume the oldest frame
                        val oldestFrame = this@CameraDetectionActivity.imageQueue.poll(
                            5L,
                            TimeUnit.SECONDS
                        )
                        oldestFrame?.close()

                        // Grab newest frame
                        val newestFrame =
                            this@CameraDetectionActivity.imageQueue.poll(5L, TimeUnit.SECONDS)
                                ?: continue

                        // handleImage takes over the image and closes it on each of its return
                        // paths.
                        handleImage(newestFrame)
                    } else {
                        Logger.debug("unpolitebugtyp", "skipFrames = false")
                        // No skipping
                        val frame = this@CameraDetectionActivity.imageQueue.poll(
                            5L,
                            TimeUnit.SECONDS
                        ) ?: continue
                        handleImage(frame)
                    }
                }
            } catch (ignored: InterruptedException) {
                // An interrupt from onPause ends the thread here; images left in the queue are
                // closed by the next onResume.
                Log.d("Progress", "ImageLooper.InterruptedException")
            }
        }
    }

    /**
     * Called on the looper thread for each kept image. It settles the timestamp base once,
     * allocates the frame ring on the first image, fills one buffer per image until all nine are
     * full, then rotates the ring and runs processFrame once warm-up is over. Each return path
     * closes the image.
     */
    open fun handleImage(image: Image) {
        Logger.debug("unpolitebugtyp", "handleImage")

        // When the camera reported no timestamp source, the first image decides: if its timestamp
        // is nearer the elapsed-realtime clock than System.nanoTime, REALTIME is assumed. Either
        // way the check does not run again.
        if (this.timeBaseSource == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN && !this.timeBaseFixed) {
            Log.d("TimeBase", "timeBase == UNKNOWN && !timeBaseFixed")
            // Determine the timebase used for the timestamp
            if (abs(image.timestamp - System.nanoTime()) > abs(image.timestamp - SystemClock.elapsedRealtimeNanos())) {
                Log.d(
                    "TimeBase",
                    "Math.abs(image.timestamp -  System.nanoTime()) > Math.abs(image.timestamp -  SystemClock.elapsedRealtimeNanos())"
                )
                // When a base timestamp is already in use, the offset is shifted by the current
                // gap between the two clocks so it refers to the new base.
                if (this.baseTimestamp != -1L) {
                    this.timeOffsetNanos -= System.nanoTime() - SystemClock.elapsedRealtimeNanos()
                }
                this.timeBaseSource = CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME
            }
            this.timeBaseFixed = true
        }

        val imageWidth =
            mVideoSize.width
        // Count received frames
        frameCount++

        // Set up required frame buffers
        if (frameCount == 0L) {
            // The nine frames and the background are constructed with the video height passed
            // first and the width second, the reverse of the mVideoSize order, and fillFrom
            // receives the same order.
            for (i in 0 until frameBufferCount) this.frameQueue.add(
                AnalysisFrame(
                    mVideoSize.height,
                    imageWidth,
                    this
                )
            )

            backgroundFrame = AnalysisFrame(mVideoSize.height, imageWidth, this)

            // Temporary buffers; they are not kept
            val buffer1Size = mVideoSize.height / 2 * (imageWidth / 2)
            val buffer1UBytes = ArrayList<Int>()
            val buffer1VBytes = ArrayList<Int>()
            val buffer1Pixels = IntArray(buffer1Size)
            val buffer1UIntBytes = ShortArray(buffer1Size)
            val buffer1VIntBytes = ShortArray(buffer1Size)
            val buffer1Shorts = ShortArray(buffer1Size)

            val buffer2Size = mVideoSize.height / 2 * (imageWidth / 2)
            val buffer2UBytes = ArrayList<Int>()
            val buffer2VBytes = ArrayList<Int>()
            val buffer2Pixels = IntArray(buffer2Size)
            val buffer2UIntBytes = ShortArray(buffer2Size)
            val buffer2VIntBytes = ShortArray(buffer2Size)
            val buffer2Shorts = ShortArray(buffer2Size)
        }


        // Until the ring is full, the first unfilled buffer takes the image and nothing is
        // processed.
        var ready = true
        for (frame in frameQueue) {

            if (!frame.isFilled) {
                frame.fillFrom(image, mVideoSize.height, imageWidth, this.isFrontCamera)

                frame.exposureTime = this.exposureTime
                // Timestamps are moved forward by three quarters of the exposure time, clamped
                // between 0 and 33 ms. Example: a 20 ms exposure adds 15 ms; 50 ms would give 37.5
                // ms and is cut to 33 ms.
                val timeOffset = max(
                    0L,
                    min(
                        33000000L,
                        frame.exposureTime * 3 / 4
                    )
                )
                frame.timestamp = image.timestamp + timeOffset
                ready = false
                break
            }
        }
        if (ready) {
            // All buffers filled: reuse the oldest frame and move it to the end of the list
            frameQueue.first.fillFrom(image, mVideoSize.height, imageWidth, this.isFrontCamera)

            frameQueue.first.exposureTime = exposureTime

            val timeOffset = max(
                0L,
                min(
                    33000000L,
                    frameQueue.first.exposureTime * 3 / 4
                )
            )
            frameQueue.first.timestamp = image.timestamp + timeOffset

            // Moving the refilled head to the tail keeps the list ordered oldest first, so
            // processFrame sees this image as frames.last() and the one before it as the previous
            // frame.
            frameQueue.add(frameQueue.first)
            frameQueue.removeFirst()

            // frameCount is 0 on the first image, so processing begins at frameCount 35, the 36th
            // image. After sessionStopping is set, frames still rotate and the UI runnable is
            // still posted, but processFrame is skipped.
            if (frameCount < this.warmupFrames) {
                image.close()
                return
            } else if (!sessionStopping) processFrame()
            runOnUiThread(
                CameraActivityRunnable(
                    this,
                    1
                )
            )


            image.close()
            return
        }

        // Frame buffers are still being filled
        image.close()
    }

    /**
     * Maps the camera buffer onto the view. A matrix is built only for 90 and 270 degree display
     * rotations; for 0 and 180 the identity matrix is set. Both textureView and previewSize are
     * needed.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        if (null == textureView || null == previewSize) {
            return
        }
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer rectangle takes the preview size with width and height swapped.
        val bufferRect = RectF(0f, 0f, previewSize!!.height.toFloat(), previewSize!!.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            // The larger scale factor is used so the preview covers the whole view and the excess
            // is cropped.
            val scale = max(
                viewHeight.toFloat() / previewSize!!.height,
                viewWidth.toFloat() / previewSize!!.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            // ROTATION_90 has the value 1 and ROTATION_270 the value 3, giving rotations of -90
            // and 90 degrees.
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        }
        textureView!!.setTransform(matrix)
    }

    /**
     * [TextureView.SurfaceTextureListener] handles several lifecycle events on a
     * [TextureView].
     */
    private val surfaceTextureListener: TextureView.SurfaceTextureListener = object :
        TextureView.SurfaceTextureListener {
        // onResume installs this listener only when the surface did not exist yet, so this is the
        // path that opens the camera in that case.
        override fun onSurfaceTextureAvailable(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            configureTransform(width, height)
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }
    }

    private val imageListener: ImageReader.OnImageAvailableListener =
        object : ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(reader: ImageReader) {
                try {
                    // acquireLatestImage closes older images still waiting in the reader, so only
                    // the newest reaches imageQueue. When the reader's 25-image limit is already
                    // held it throws IllegalStateException, and that image is lost.
                    val imageBuffer = reader.acquireLatestImage() ?: return

                    this@CameraDetectionActivity.imageQueue.add(imageBuffer)
                } catch (ex: IllegalStateException) {
                }
            }
        }


    /**
     * [CameraDevice.StateCallback] is called when [CameraDevice] changes its
     * state.
     */
    private val stateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        // Stores the device and, when the surface and preview size are ready, replaces any old
        // session with one that sends frames to both the preview surface and the ImageReader.
        // cameraLock is released whether or not a session was requested.
        override fun onOpened(cameraDevice: CameraDevice) {
            this@CameraDetectionActivity.cameraDevice = cameraDevice
            if (textureView!!.isAvailable && previewSize != null) {
                try {
                    if (captureSession != null) {
                        captureSession!!.close()
                        captureSession = null
                    }
                    val surfaceTexture: SurfaceTexture = textureView!!.surfaceTexture!!
                    surfaceTexture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)

                    // TEMPLATE_RECORD is the base of the repeating request; a fixed 30 to 30 fps
                    // range is set if the camera offers one, otherwise the template's range stays.
                    previewRequestBuilder =
                        this@CameraDetectionActivity.cameraDevice!!.createCaptureRequest(
                            CameraDevice.TEMPLATE_RECORD
                        )

                    for (range in cameraCharacteristics!!.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!) {
                        if (range.lower == 30) {
                            if (range.upper == 30) {
                                previewRequestBuilder!!.set(
                                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                    range
                                )
                                break
                            }
                        }
                    }

                    // Every request target must also be among the session's outputs, so each
                    // surface is added to both lists.
                    val surfaces: MutableList<Surface> = ArrayList()
                    val surface = Surface(surfaceTexture)
                    surfaces.add(surface)
                    previewRequestBuilder!!.addTarget(surface)

                    val readerSurface = mImageReader.surface
                    surfaces.add(readerSurface)
                    previewRequestBuilder!!.addTarget(readerSurface)

                    // SessionStateCallback receives this activity and runs on backgroundHandler;
                    // no repeating request is started in this method.
                    this@CameraDetectionActivity.cameraDevice!!.createCaptureSession(
                        surfaces,
                        SessionStateCallback(this@CameraDetectionActivity),
                        backgroundHandler
                    )
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }
            // Releasing here, before configureTransform, lets a waiting onPause go on to close the
            // device.
            cameraLock.release()
            if (textureView != null) {
                configureTransform(
                    textureView!!.width, textureView!!.height
                )
            }
        }


        // Each device callback releases cameraLock so a later open or onPause is not blocked;
        // after onOpened, which set cameraDevice and released it already, they do not.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            if (this@CameraDetectionActivity.cameraDevice == null) cameraLock.release()
            cameraDevice.close()
            this@CameraDetectionActivity.cameraDevice = null
        }

        // Unlike a disconnect, an error also finishes the activity.
        override fun onError(cameraDevice: CameraDevice, i: Int) {
            if (this@CameraDetectionActivity.cameraDevice == null) cameraLock.release()
            cameraDevice.close()
            this@CameraDetectionActivity.cameraDevice = null
            finish()
        }
    }

    companion object {

        /**
         * Returnerar storleken med minst bredd.
         */
        private fun chooseMinWidthSize(choices: Array<Size>): Size {
            // Returns the first size with the smallest width; choices must not be empty.
            var selected = choices[0]
            for (size in choices) {
                if (size.width < selected.width) selected = size
            }
            return selected
        }

        /**
         * Väljer, bland storlekar med bredd minst 640 och bildförhållande högst 4:3,
         * den med lägst höjd under 1300. Finns ingen sådan returneras den första storleken.
         *
         * @param choices Ett fält av möjliga Size objekt
         * @return Den valda Size som storleken på video
         */
        private fun chooseVideoSize(choices: Array<Size>): Size {
            var selected = choices[0]
            // Starts at 1300 and then holds the height of the best size so far, so each newly
            // accepted size must be strictly lower than the last.
            var selectedDeltaDimension = 1300

            for (size in choices) {
                Log.d("videoSizes", "W: " + size.width + "H: " + size.height)

                // Example: 1920x1080 fails the 4:3 test (5760 > 4320), 1280x960 passes with height
                // 960, then 640x480 passes with a lower height and is kept, and 320x240 is too
                // narrow, giving 640x480. An exact 4:3 size passes the test.
                if ((size.width >= 640) && (size.height < selectedDeltaDimension) && (size.width * 3 <= size.height * 4)) {
                    selectedDeltaDimension = size.height

                    selected = size
                }
            }

            Log.d("videoSizes ", "Chosen size : W: " + selected.width + "H: " + selected.height)

            return selected
        }
    }
}
