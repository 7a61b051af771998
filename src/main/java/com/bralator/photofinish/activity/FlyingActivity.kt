/*
 * Runs a camera-driven photo-finish timing screen: Camera2 sends each frame both to a preview
 * texture and to a YUV ImageReader, whose images are queued and then copied by a worker thread
 * into a small rotating list of frame buffers that drives detection. openCamera takes the
 * one-permit cameraLock and the device state callback gives it back once the camera opens or
 * fails, so onPause can wait on the same lock before it closes the session, device and recorder.
 * onResume starts the background handler thread before any camera is opened; onPause stops the
 * image worker first, closes the camera under the lock, and then stops the background thread.
 * Gyroscope, accelerometer and magnetometer events are passed on to processSensorEvent. An
 * aligning phase keeps the timing views hidden until restoreLayout shows them.
 */
package com.bralator.photofinish.activity

import android.content.SharedPreferences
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
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.Image
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.firebase.firestore.FirebaseFirestore
import com.bralator.photofinish.R
import com.bralator.photofinish.model.AutoFitTextureView

import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import v8.DialogClickListener
import v8.ScrollClickListener

import w8.ActivityRunnable
import w8.ActivityTask
import w8.BaseTimerActivity
import capture.SessionStateCallback
import camera.CameraActivity
import w8.DetectionCallback
import w8.DetectionSwitchListener
import w8.LayoutChangeListener
import w8.SessionListener
import w8.TextureClickListener

import app.data.AnalysisFrame as FrameBuffer

import z8.FrameDetector
import android.widget.ArrayAdapter
import t2.StatusRunnable

/**
 * Registers itself as the sensor listener and hands itself out as the detection callback through
 * detectionCallback.
 */
class FlyingActivity : BaseTimerActivity(), SensorEventListener, DetectionCallback {
    override lateinit var imageViewBorder: ImageView

    /**
     * Largest deviation in milliseconds of a late frame gap from 33 ms. processImage raises it and
     * resets it to 0 at frame 60.
     */
    var calibrationCount = 0L

    /**
     * After frame 20, frameCount counts frame gaps under 50 ms and frameDelay counts gaps of 50 ms
     * or more.
     */
    private var frameCount = 0
    private var frameDelay = 0

    override var lowPerformance: Boolean = false

    override var calibrated: Boolean = false

    override lateinit var imageViewLine: ImageView

    override lateinit var imageViewTopLine: ImageView

    override lateinit var imageViewBottomLine: ImageView

    override var lastTimestampNs: Long = 0

    override var useFastPath: Boolean = true

    /**
     * Set in openCamera when the chosen lens faces the front, and passed to every fillFrom call so
     * copied frames are mirrored.
     */
    private var mirrorImage = false

    override var frameBuffer: FrameBuffer? = null

    private lateinit var sensorManager: SensorManager

    override var gyroSensor: Sensor? = null

    /**
     * Rebuilt in each openCamera, mapping every high-speed fps range of the camera to the video
     * sizes offered for it.
     */
    private var highSpeedSizes: MutableMap<Range<Int>, Array<Size>>? = null


    private lateinit var cameraManager: CameraManager

    private lateinit var cameraId: String

    override var captureRequest: CaptureRequest? = null
    /**
     * A new reader is made in each openCamera, and the previous one is closed before it is
     * replaced.
     */
    private lateinit var imageReader: ImageReader

    private var texture: AutoFitTextureView? = null

    private lateinit var imageViewBottomWhite2: ImageView
    private lateinit var statusText: TextView

    /**
     * Posts to the UI thread, so the image worker and other background threads may call it.
     */
    override fun showStatus(text: String?) {
        runOnUiThread(StatusRunnable(this, text, 12))
    }

    private var cameraDevice: CameraDevice? = null
    private var characteristics: CameraCharacteristics? = null

    override var captureSession: CameraCaptureSession? = null

    var previewSize: Size? = null

    lateinit var videoSize: Size
    var mediaRecorder: MediaRecorder? = null
    private var backgroundThread: HandlerThread? = null

    override var backgroundHandler: Handler? = null

    /**
     * Each openCamera replaces this with a freshly started worker. onPause stops and joins
     * whichever instance is current, and join returns at once on a thread that was never started.
     */
    private var looper = ImageLooper()

    private var frontCamera: Boolean = false

    override var previewBuilder: CaptureRequest.Builder? = null

    /**
     * Camera timestamp in nanoseconds of the previous processed frame, used for the frame-gap
     * statistics.
     */
    private var lastFrameTs = 0L


    /**
     * Filled by imageAvailableListener and drained by ImageLooper. Every image taken out must be
     * closed, because the reader lets only 25 images be acquired at once.
     */
    private var imageQueue: LinkedBlockingQueue<Image> = LinkedBlockingQueue<Image>()

    private fun processImage(image: Image) {
        // Runs only until SC_timeBaseFixed is set. It decides whether camera timestamps lie nearer
        // elapsedRealtimeNanos than nanoTime, and if so it switches SC_timeBase to 1.
        if (SC_timeBase == 0 && !SC_timeBaseFixed) {
            Log.d("TimeBase", "timeBase == UNKNOWN && !timeBaseFixed")

            // Camera timestamps follow SystemClock.elapsedRealtimeNanos() rather than System.nanoTime()
            if (abs(image.timestamp - System.nanoTime()) > abs(image.timestamp - SystemClock.elapsedRealtimeNanos())) {
                Log.d("TimeBase", "Math.abs(image.timestamp -  System.nanoTime()) > Math.abs(image.timestamp -  SystemClock.elapsedRealtimeNanos())")
                // When a sync timestamp exists, timeOffset is moved onto the other clock. Example:
                // nanoTime at 100 s and elapsedRealtimeNanos at 160 s give a difference of -60 s,
                // so timeOffset grows by 60 s.
                if (syncTimestamp != -1L) {
                    timeOffset -= System.nanoTime() - SystemClock.elapsedRealtimeNanos()
                }
                SC_timeBase = 1
            }
            SC_timeBaseFixed = true
        }

        val imgWidth = videoSize.width

        // frameCounter starts at -1, so the first frame brings it to 0 and triggers the one-time
        // allocation below.
        frameCounter++

        if (frameCounter == 0L) {
            // Allocates maxFrameBuffers (2) ring entries plus the separate frameBuffer. All are
            // sized with videoSize height first and then width.
            var i = 0
            if (maxFrameBuffers > 0) {
                do {
                    frameBuffers.add(FrameBuffer(videoSize.height, imgWidth, this))
                } while (++i < maxFrameBuffers)
            }
            frameBuffer = FrameBuffer(videoSize.height, imgWidth, this)

            val y = IntArray(videoSize.height / 2 * (imgWidth / 2))
            val u = ShortArray(videoSize.height / 2 * (imgWidth / 2))
            val v = ShortArray(videoSize.height / 2 * (imgWidth / 2))
            val w = ShortArray(videoSize.height / 2 * (imgWidth / 2))

            val dbg = IntArray(videoSize.height / 2 * (imgWidth / 2))
            val chu = ShortArray(videoSize.height / 2 * (imgWidth / 2))
            val chv = ShortArray(videoSize.height / 2 * (imgWidth / 2))
            val chw = ShortArray(videoSize.height / 2 * (imgWidth / 2))
        }

        // Discards any maximum error recorded between frames 21 and 59.
        if (frameCounter == 60L) {
            calibrationCount = 0L
        }
        // Gap to the previous frame in milliseconds, rounded. Example: 33,366,000 ns gives 33.366
        // and rounds to 33, which counts as on time. A gap of 67 ms counts as delayed, with an
        // error of |67 - 33| = 34.
        val remainder = (image.timestamp - lastFrameTs).toDouble() / 1000000
        val remainder2 = Math.round(remainder)
        if (frameCounter > 20) {
            if (remainder2 < 50) {
                frameCount++
            } else {
                frameDelay++
                if (abs(remainder2 - 33) > calibrationCount) {
                    calibrationCount = abs(remainder2 - 33)
                    Log.d("FPSDebug-maxError", calibrationCount.toString())
                }
            }
        }
        val t = image.timestamp
        val buffer = lastFrameTs
        if (t <= buffer) Log.d("FPSDebug", "timeNow >= timeOld!!!!!!!!!!!!!!!!!!!!!!!!")
        Log.d("FPSDebug-notCorrect", frameDelay.toString())
        Log.d("FPSDebug-correct", frameCount.toString())

        lastFrameTs = image.timestamp

        // The image goes into the first buffer whose isFilled is false, which is then stamped with
        // the image timestamp. allBuffersInUse stays true only if every buffer reports itself
        // filled.
        var allBuffersInUse = true
        for (candidate in frameBuffers) {
            if (candidate.isFilled) continue
            candidate.fillFrom(image, videoSize.height, imgWidth, mirrorImage)
            candidate.timestamp = image.timestamp
            allBuffersInUse = false
            break
        }

        // When every buffer is in use, the oldest one is overwritten and moved to the end
        if (allBuffersInUse) {
            frameBuffers.getFirst().fillFrom(image, videoSize.height, imgWidth, mirrorImage)
            frameBuffers.getFirst().timestamp = image.timestamp

            // After the head is refilled, it is moved to the tail, so the head becomes the
            // next-oldest buffer.
            frameBuffers.add(frameBuffers.getFirst())
            frameBuffers.removeFirst()

            // With frameBufferCount at 35, frames 0 to 34 only fill buffers. Detection is started
            // or updated only from frame 35 on.
            if (frameCounter < frameBufferCount) {
                image.close()
                return
            }

            // startDetection runs only while detectionActive is false. updateDetection runs on
            // every frame that reaches this point.
            if (!detectionActive) FrameDetector.startDetection(this)
            updateDetection()
            image.close()
            return
        }

        image.close()
    }

    private var frameCounter = -1L

    /**
     * Size of the frameBuffers ring. It is read on the first frame only.
     */
    val maxFrameBuffers = 2

    /**
     * Worker thread that drains imageQueue and runs processImage for each image, shedding frames
     * when the queue grows too long.
     */
    private inner class ImageLooper : Thread() {

        /**
         * Volatile because onPause writes it on the UI thread while the loop reads it here.
         */
        @Volatile
        var stopped: Boolean = false
        /**
         * Hysteresis flag: it turns on above 12 queued images and off below 6. While it is on,
         * each pass closes one image unprocessed and processes the next, so the queue shrinks by
         * about two per pass.
         */
        var backlogged: Boolean = false
        var ticks: Long = 0
        var warned: Boolean = false
        var notified: Boolean = false

        override fun run() {
            try {
                while (!stopped) {
                    ticks++
                    var size = imageQueue.size
                    // Above 18 queued images the queue is cut down to 3 at once.
                    if (size > 18) {
                        trimQueue()
                    }
                    if (size > 12) {
                        backlogged = true
                        // The backlog warning is posted at most once, only after 120 passes, only
                        // if the trim notice has not been shown, and only when warnings are
                        // enabled.
                        if (!warned && !notified && ticks > 120) {
                            warned = true
                            if (!timerData!!.warningsDisabled) runOnUiThread(ActivityRunnable(this@FlyingActivity, 0))
                        }
                    }
                    if (size < 6) backlogged = false
                    if (backlogged) {
                        // Each poll waits up to 5 s. If it times out, the pass is skipped through
                        // continue, so stopped is checked again.
                        imageQueue.poll(5, TimeUnit.SECONDS)?.close()
                        size = imageQueue.poll(5, TimeUnit.SECONDS)?.let {
                            processImage(it);  imageQueue.size
                        } ?: continue
                    } else {
                        imageQueue.poll(5, TimeUnit.SECONDS)?.let { processImage(it) } ?: continue
                    }
                }
            } catch (e: InterruptedException) {
                Log.d("Progress", "ImageLooper.InterruptedException")
            }
        }

        /**
         * Posts the trim notice only once per worker, then closes the oldest images until 3
         * remain. Example: 19 queued images means 16 are closed.
         */
        private fun trimQueue() {
            if (!this.notified) {
                this.notified = true
                if (!timerData!!.warningsDisabled) {
                    runOnUiThread(ActivityTask(this@FlyingActivity, 0))
                }
            }
            while (imageQueue.size > 3) {
                imageQueue.poll(5, TimeUnit.SECONDS)?.close()
            }
        }
    }

    /**
     * Sizes written back by restoreLayout. onCreate records layoutHeight and layoutWidth from the
     * layout params.
     */
    var layoutHeight = 1
    var layoutWidth = 1
    var textureHeight = 1
    var textureWidth = 1

    var lineHeight = 1

    override var lastErrors: FloatArray = FloatArray(8)
    override var accel: FloatArray = FloatArray(8)
    override var gravity: FloatArray = FloatArray(8)
    override var sliceTimes: DoubleArray = DoubleArray(8)
    override var lastAlignment: Int = 0
    override var alignmentCounter: Int = 0
    override var alignmentState: Int = 0

    /**
     * Number of frames, counted from frame 0, that must pass before processImage starts or updates
     * detection.
     */
    private var frameBufferCount: Int = 35

    override var detectionMode: Long = 0L

    override var mode = 1

    override var frameBuffers: LinkedList<FrameBuffer> = LinkedList<FrameBuffer>()
    override var timerRunning = true

    override var detectionActive = false

    override var detectionStart: Long = -1L

    /**
     * Reads settings, picks the detection mode, wires the views and listeners, and hides the
     * timing views for the aligning phase.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // On one device manufacturer, the fast path is turned off and lowPerformance is set.
        if (Build.MANUFACTURER == "UMIDIGI") {
            Log.d("UMIDIGI", "Build.MANUFACTURER == UMIDIGI")
            useFastPath = false
            lowPerformance = true
        }
        val sharedPreferences: SharedPreferences = getSharedPreferences("Settings", 0) ?: return
        frontCamera = sharedPreferences.getBoolean("FrontCamera", false)
        // The screen starts in the aligning phase, which restoreLayout ends.
        aligning = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flying)
        // Outside relay mode, the mode comes from the preferences. In relay mode it comes from the
        // intent extras when a sessionID is present, and otherwise it stays 0.
        if (!isRelay) {
            Log.d("DetectionMode", "!isRelay")
            detectionMode = sharedPreferences.getLong("Options - detectionMode", 0L)
        } else if (intent.hasExtra("sessionID")) {
            Log.d("DetectionMode", "intent.hasExtra(sessionID)")
            val bundle = intent.extras
            if (bundle!!.containsKey("detectionMode")) {
                Log.d("DetectionMode", "bundle!!.containsKey()")
                Log.d("DetectionMode", bundle.getLong("detectionMode").toString())
                detectionMode = bundle.getLong("detectionMode")
            }
        }
        Log.d("MyLogschmog", detectionMode.toString())
        initViews()
        imageViewBorder = findViewById(R.id.imageViewBorder)
        imageViewLine = findViewById(R.id.imageViewLine)
        imageViewTopLine = findViewById(R.id.imageViewTopLine)
        imageViewBottomLine = findViewById(R.id.imageViewBottomLine)
        errorBeep = sharedPreferences.getBoolean("ErrorBeep", true)
        devicesListView = findViewById(R.id.connected_devices)

        // The own device is not listed among the connected devices
        for (i in 0 until deviceNames.size) {
            val deviceName = deviceNames[i]
            if (deviceName == Build.MANUFACTURER + " " + Build.MODEL) {
                deviceNames.removeAt(i)
                break
            }
            Log.d("Devicename", deviceName)
        }
        devicesAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames)
        devicesListView.adapter = devicesAdapter
        devicesAdapter.notifyDataSetChanged()
        devicesListView.requestLayout()
        // Without a sync timestamp, the connected-devices label is hidden.
        if (syncTimestamp == -1L) {
            findViewById<TextView>(R.id.textconnected).visibility = View.GONE
        }

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        SensorManager.getRotationMatrix(rotationMatrixRaw, null, rotationVector, rotationMatrixHolder)
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        texture = findViewById(R.id.texture)
        timeView = findViewById(R.id.timeView)
        imageViewBottomWhite2 = findViewById(R.id.imageViewWhite2)
        statusText = findViewById(R.id.statusText)
        statusText.text = getString(R.string.align)
        if (isRelay) {
            // In relay mode, the Firestore document at sessions/<sessionId> is observed, and its
            // registration is kept in sessionRegistration.
            sessionRegistration = FirebaseFirestore.getInstance().document("sessions/" + sessionId)
                .addSnapshotListener(SessionListener(this, 0))
        }
        val detectionSwitch = findViewById<Switch>(R.id.detectionSwitch)
        val switchText = findViewById<TextView>(R.id.switchText)
        detectionSwitch.setOnCheckedChangeListener(DetectionSwitchListener(switchText, this))
        texture!!.setOnClickListener(TextureClickListener(this, 0))
        // These views stay hidden while aligning, and restoreLayout makes them visible again.
        findViewById<ListView>(R.id.listViewTimes).visibility = View.GONE
        imageViewBorder.visibility = View.GONE
        imageViewTopLine.visibility = View.GONE
        imageViewBottomLine.visibility = View.GONE
        imageViewBottomWhite2.visibility = View.GONE
        bottomWhite().visibility = View.GONE

        val layout: ConstraintLayout = findViewById(R.id.layoutFlying)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.clear(R.id.lowPerformanceWarning)
        // While aligning, the low-performance warning is pinned 120 dp above the bottom of the
        // texture. restoreLayout moves it to 5 dp below the texture.
        constraintSet.connect(R.id.lowPerformanceWarning, ConstraintSet.BOTTOM, R.id.texture, ConstraintSet.BOTTOM, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, resources.displayMetrics).toInt())
        constraintSet.applyTo(layout)

        // The original layout size is saved so restoreLayout can put it back.
        val layoutParams: ViewGroup.LayoutParams = layout.layoutParams
        layoutHeight = layoutParams.height
        layoutWidth = layoutParams.width
        layout.requestLayout()
        layout.addOnLayoutChangeListener(LayoutChangeListener(this, layout))

        if (syncTimestamp == -1L) {
            // Without a sync timestamp, the border gets 40 dp margins on both sides.
            val params = imageViewBorder.layoutParams as ViewGroup.MarginLayoutParams
            params.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, resources.displayMetrics).toInt()
            params.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, resources.displayMetrics).toInt()
            imageViewBorder.requestLayout()
        }
        val scrollView = findViewById<ScrollView>(R.id.scrollViewSync)
        findViewById<TextView>(R.id.switchText).setOnClickListener(ScrollClickListener(scrollView, this, 1))
    }

    /**
     * With the detection switch on, detectionActive is cleared, so the next frame that reaches
     * detection in processImage calls FrameDetector.startDetection.
     */
    override fun onTimerStarted() {
        if (findViewById<Switch>(R.id.detectionSwitch).isChecked) {
            detectionActive = false
        } else statusText.text = getString(R.string.detection_not_active)
        // The first menu item is hidden while the timer runs. onTimerStopped shows it again once
        // more than one time is recorded.
        menuBar().menu.getItem(0).isVisible = false
        if (!aligning) actionButton().setImageResource(R.drawable.stop_icon)
    }

    /**
     * Setting detectionActive to true keeps processImage from starting detection again until
     * onTimerStarted clears it.
     */
    override fun onTimerStopped() {
        statusText.text = getString(R.string.timer_stopped)
        updateDetectionState(false, this)
        detectionActive = true
        if (!aligning) actionButton().setImageResource(R.drawable.replay_icon)
        if (timerData!!.times.size > 1) menuBar().menu.getItem(0).isVisible = true
    }

    /**
     * Ignored while a countdown runs. While aligning with the front camera, it starts the
     * one-second countdown thread. With the other camera, it leaves the aligning phase and sets
     * the icon from timerFinished. After alignment, the base reset runs.
     */
    override fun onReset(view: View) {
        if (countdownRunning) return
        if (aligning) {
            if (frontCamera) {
                countdownRunning = true
                ReadySetGoThread().start()
                return
            }
            restoreLayout()
            actionButton().setImageResource(if (timerFinished) R.drawable.replay_icon else R.drawable.stop_icon)
        } else {
            super.onReset(view)
        }
    }

    /**
     * Single permit guarding open and close of the camera. openCamera takes it, and the state
     * callback or an error path gives it back, so onPause blocks until an open in progress has
     * reported.
     */
    private val cameraLock: Semaphore = Semaphore(1)

    /**
     * The image worker is stopped and joined first. Then the session, device and recorder are
     * closed under cameraLock, and only then is the background thread stopped.
     */
    override fun onPause() {
        looper.stopped = true
        looper.interrupt()
        looper.join()

        try {
            cameraLock.acquire()
            if (captureSession != null) {
                captureSession?.close()
                captureSession = null
            }
            if (cameraDevice != null) {
                cameraDevice!!.close()
                cameraDevice = null
            }
            if (mediaRecorder != null) {
                mediaRecorder!!.release()
                mediaRecorder = null
            }
        } catch (e: InterruptedException) {
            // An interrupt while waiting for the lock is rethrown unchecked, and the finally block
            // still releases a permit.
            throw RuntimeException("Interrupted while trying to lock camera closing.")
        } finally {
            cameraLock.release()
        }

        // quitSafely lets messages already queued on the background handler run before its looper
        // ends. The join then waits for that.
        backgroundThread!!.quitSafely()

        try {
            backgroundThread!!.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        super.onPause()

        sensorManager.unregisterListener(this)
    }

    /**
     * Ends the aligning phase: it moves the warning below the texture, shows the times list and
     * timing lines, and writes back the saved layout, line and texture sizes.
     */
    fun restoreLayout() {
        aligning = false

        val layout: ConstraintLayout = findViewById(R.id.layoutFlying)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        constraintSet.clear(R.id.lowPerformanceWarning)

        constraintSet.connect(R.id.lowPerformanceWarning, ConstraintSet.TOP, R.id.texture, ConstraintSet.BOTTOM, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, resources.displayMetrics).toInt())
        constraintSet.applyTo(layout)

        findViewById<TextView>(R.id.textAlign).visibility = View.GONE
        findViewById<ListView>(R.id.listViewTimes).visibility = View.VISIBLE

        val layoutParams: ViewGroup.LayoutParams = layout.layoutParams
        layoutParams.height = layoutHeight
        layoutParams.width = layoutWidth
        layout.layoutParams = layoutParams

        val layoutParams3: ViewGroup.LayoutParams = imageViewLine.layoutParams
        layoutParams3.height = lineHeight
        imageViewLine.layoutParams = layoutParams3

        val layoutParams2: ViewGroup.LayoutParams = texture!!.layoutParams
        layoutParams2.height = textureHeight
        layoutParams2.width = textureWidth
        texture!!.layoutParams = layoutParams2

        imageViewBorder.visibility = View.VISIBLE
        imageViewTopLine.visibility = View.VISIBLE
        imageViewBottomLine.visibility = View.VISIBLE
        imageViewBottomWhite2.visibility = View.VISIBLE

        bottomWhite().visibility = View.VISIBLE
    }

    /**
     * The background thread must exist before the camera opens, because the capture session is
     * created on backgroundHandler.
     */
    override fun onResume() {
        super.onResume()
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.looper)
        // If the texture is not ready yet, topLineListener opens the camera once its surface
        // becomes available.
        if (texture!!.isAvailable) {
            openCamera(texture!!.width, texture!!.height)
        } else {
            texture!!.surfaceTextureListener = topLineListener
        }
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME)
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The fourth argument is the maximum report latency in microseconds. A value of 3 keeps
        // batching of accelerometer and magnetometer events to a minimum.
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, 3)
        val sensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (sensor2 != null) sensorManager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_GAME, 3)
    }

    fun onAligned(view: View) {
        restoreLayout()
    }

    /**
     * Opens the camera when the surface appears and reapplies the transform when its size changes.
     * Returning true from onSurfaceTextureDestroyed lets the view release the SurfaceTexture.
     */
    private val topLineListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            this@FlyingActivity.configureTransform(width, height)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        }

    }

    /**
     * Applies the [android.graphics.Matrix] transformation that fits the camera preview
     * into the texture view; only rotated displays get a transformation.
     *
     * @param viewWidth  The width of the texture view
     * @param viewHeight The height of the texture view
     */
    fun configureTransform(viewWidth: Int, viewHeight: Int) {
        if (this.texture == null || previewSize == null) return
        val char = getWindowManager().defaultDisplay.rotation
        val matrix: Matrix = Matrix()
        val passedTexture: RectF = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())
        // The preview rectangle uses previewSize with width and height swapped.
        val previewTexture: RectF = RectF(0F, 0F, previewSize!!.height.toFloat(), previewSize!!.width.toFloat())
        val passedCenterX: Float = passedTexture.centerX()
        val passedCenterY: Float = passedTexture.centerY()
        if (Surface.ROTATION_90 == char || Surface.ROTATION_270 == char) {
            previewTexture.offset(passedCenterX - previewTexture.centerX(), passedCenterY - previewTexture.centerY())
            matrix.setRectToRect(passedTexture, previewTexture, Matrix.ScaleToFit.FILL)
            // Example: a preview of 1280x720 in a 1920x1080 view gives max(1080/720, 1920/1280) =
            // 1.5.
            val scale: Float = Math.max(viewHeight.toFloat() / previewSize!!.height, viewWidth.toFloat() / previewSize!!.width)
            matrix.postScale(scale, scale, passedCenterX, passedCenterY)
            // ROTATION_90 (value 1) gives -90 degrees and ROTATION_270 (value 3) gives 90 degrees.
            // Other rotations keep the identity matrix, which resets any earlier transform.
            matrix.postRotate(90 * (char - 2).toFloat(), passedCenterX, passedCenterY)
        }

        texture!!.setTransform(matrix)
    }

    override fun onSensorChanged(event: SensorEvent) {
        processSensorEvent(event, this)
    }


    override val rotationVector = FloatArray(3)
    override val rotationMatrixHolder = FloatArray(3)

    override val rotationMatrixRaw = FloatArray(9)

    override val zAccel = FloatArray(3)

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * [CameraDevice.StateCallback] is called when [CameraDevice] changes its status.
     */
    private val stateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        // Stores the device and builds a record-template request that targets both the preview
        // surface and the reader surface, so every frame reaches both. It then creates the session
        // on backgroundHandler.
        override fun onOpened(cameraDevice: CameraDevice) {
            this@FlyingActivity.cameraDevice = cameraDevice
            if (texture!!.isAvailable && previewSize != null) {
                try {
                    if (captureSession != null) {
                        captureSession?.close()
                        captureSession = null
                    }

                    val surfaceTexture: SurfaceTexture = texture!!.surfaceTexture!!
                    // The preview buffers are sized to previewSize before the Surface is made from
                    // the texture.
                    surfaceTexture.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
                    previewBuilder = this@FlyingActivity.cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

                    val ranges: Array<Range<Int>?> = characteristics!!.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
                    // Uses the first fixed 30 to 30 fps range the camera offers. If none exists,
                    // the auto-exposure fps range is left at the template default.
                    for (range: Range<Int>? in ranges) {
                        if (range?.lower != null && range?.lower == 30) {
                            if (range?.upper != null && range?.upper == 30) {
                                previewBuilder!!.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                                break
                            }
                        }
                    }

                    val surfaces: MutableList<Surface> = ArrayList()
                    val previewSurface = Surface(surfaceTexture)
                    surfaces.add(previewSurface)
                    previewBuilder!!.addTarget(previewSurface)

                    val surface: Surface = imageReader.surface
                    surfaces.add(surface)
                    previewBuilder!!.addTarget(surface)

                    this@FlyingActivity.cameraDevice!!.createCaptureSession(surfaces, SessionStateCallback(this@FlyingActivity), backgroundHandler)
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }
            // The permit taken in openCamera is released here whether or not a session was
            // created. onDisconnected and onError release it when they come instead, so a waiting
            // onPause cannot block forever.
            cameraLock.release()
            if (texture != null) {
                configureTransform(texture!!.width, texture!!.height)
            }
        }

        // After onOpened, which set cameraDevice and released the permit, these release none.
        override fun onDisconnected(cameraDevice: CameraDevice) {
            if (this@FlyingActivity.cameraDevice == null) cameraLock.release()
            cameraDevice.close()
            this@FlyingActivity.cameraDevice = null
        }

        // Besides closing the device, an error also finishes the activity.
        override fun onError(cameraDevice: CameraDevice, error: Int) {
            if (this@FlyingActivity.cameraDevice == null) cameraLock.release()
            cameraDevice.close()
            this@FlyingActivity.cameraDevice = null
            this@FlyingActivity.finish()
        }
    }

    /**
     * Runs on the looper of the thread that called openCamera, because the listener is set with a
     * null handler.
     */
    private val imageAvailableListener: ImageReader.OnImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            try {
                // acquireLatestImage drops older images still pending in the reader and returns
                // null when none is ready.
                val image = reader.acquireLatestImage() ?: return
                imageQueue.add(image)
            } catch (e: IllegalStateException) {
                runOnUiThread(ActivityRunnable(this@FlyingActivity, 4))
            }
        }
    }

    /**
     * Takes cameraLock, picks the camera and sizes, rebuilds the ImageReader and image worker, and
     * asks the CameraManager to open the device. The lock stays held until stateCallback reports.
     */
    private fun openCamera(width: Int, height: Int) {
        if (isFinishing()) {
            return
        }

        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            Log.d("MEDIA", "tryAcquire")
            // Waits up to 10 s for the permit. On timeout it shows a dialog that cannot be
            // cancelled and returns without opening anything.
            if (!cameraLock.tryAcquire(10000, TimeUnit.MILLISECONDS)) {
                AlertDialog.Builder(this).apply {
                    setTitle(getString(R.string.error))
                    setMessage(getString(R.string.could_not_access_camera))
                    setCancelable(false)
                }.setPositiveButton(getString(R.string.ok), DialogClickListener(this@FlyingActivity, 2)).create().show()
                return
            }

            var map: StreamConfigurationMap?

            // The camera facing the user with the front setting, else the one facing away. Frames
            // of a camera facing the user are mirrored when copied.
            cameraId = CameraActivity.cameraId(cameraManager, frontCamera)

            characteristics = cameraManager.getCameraCharacteristics(cameraId)
            mirrorImage = characteristics!![CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_FRONT

            map = characteristics!![CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
            var sensorOrientation = characteristics!![CameraCharacteristics.SENSOR_ORIENTATION]

            // The permit is released before throwing. This RuntimeException is not caught by the
            // handlers below.
            if (map == null) cameraLock.release().also { throw RuntimeException("Cannot get available preview/video sizes") }

            val videoSizes = map!!.getOutputSizes(MediaRecorder::class.java)

            // The video size is the smallest-width size supported for MediaRecorder output, and
            // the reader is made at that size.
            videoSize = chooseVideoSize(videoSizes)
            // At most 25 images can be acquired at once. This caps the queue together with the
            // images being processed.
            // The reader of an earlier resume is closed with the images it still holds.
            if (this::imageReader.isInitialized) imageReader.close()
            imageReader = ImageReader.newInstance(videoSize.width, videoSize.height, ImageFormat.YUV_420_888, 25)

            // Images left in the queue are closed before a new worker starts. A finished Thread
            // cannot be started again, so a new ImageLooper is made.
            imageQueue.forEach { it.close() }
            imageQueue.clear()
            looper = ImageLooper()
            looper.start()

            imageReader.setOnImageAvailableListener(imageAvailableListener, null)

            val sizes = map!!.getOutputSizes(SurfaceTexture::class.java)

            previewSize = chooseOptimalSize(sizes, width, height, videoSize)

            // In portrait, the aspect ratio is set with height and width swapped.
            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) texture!!.setAspectRatio(previewSize!!.height, previewSize!!.width) else texture!!.setAspectRatio(previewSize!!.width, previewSize!!.height)

            configureTransform(width, height)

            // Released and cleared in onPause.
            mediaRecorder = MediaRecorder()

            // If openCamera throws SecurityException, no state callback follows, which is why the
            // permit is released in this catch.
            try {
                cameraManager.openCamera(cameraId, stateCallback, null)
            } catch (e: SecurityException) {
                Log.e("Error", "SecurityException")
                // No state callback comes, so the permit taken above is released here.
                cameraLock.release()
            }

            val fpsRanges = map!!.highSpeedVideoFpsRanges
            highSpeedSizes = HashMap<Range<Int>, Array<Size>>()

            for (range: Range<Int> in fpsRanges) {
                val sizes = map!!.getHighSpeedVideoSizesFor(range)
                highSpeedSizes!![range] = sizes
            }

        } catch (e: CameraAccessException) {
            cameraLock.release()
            Toast.makeText(this, "Cannot access the camera.", Toast.LENGTH_SHORT).show()
            finish()
        } catch (ignored: NullPointerException) {
            cameraLock.release()
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.")
        }
    }

    /**
     * Posts six UI steps one second apart, alternating ActivityRunnable and ActivityTask with
     * codes 1, 1, 2, 2, 3, 3. onReset starts it after setting countdownRunning.
     */
    private inner class ReadySetGoThread internal constructor() : Thread() {
        override fun run() {
            try {
                runOnUiThread(ActivityRunnable(this@FlyingActivity, 1))
                sleep(1000)
                run { runOnUiThread(ActivityTask(this@FlyingActivity, 1)) }
                sleep(1000)
                runOnUiThread(ActivityRunnable(this@FlyingActivity, 2))
                sleep(1000)
                runOnUiThread(ActivityTask(this@FlyingActivity, 2))
                sleep(1000)
                runOnUiThread(ActivityRunnable(this@FlyingActivity, 3))
                sleep(1000)
                run { runOnUiThread(ActivityTask(this@FlyingActivity, 3)) }
            } catch (e: InterruptedException) {
                Log.d("Progress", "readySetGoTask.InterruptedException")
            }
        }
    }

    /**
     * Empty on this screen.
     */
    override fun showDebugBitmap(bitmap: Bitmap?) {
    }

    override fun processFrameBuffer(buffer: FrameBuffer?) {
    }

    override fun logFrameBuffer(buffer: FrameBuffer?) {
    }

    override val detectionCallback: DetectionCallback
        get() = this

    companion object {

        init {
            val ORIENTATIONS = SparseIntArray()
            val ORIENTATIONS2 = SparseIntArray()
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
            ORIENTATIONS2.append(Surface.ROTATION_0, 270)
            ORIENTATIONS2.append(Surface.ROTATION_90, 180)
            ORIENTATIONS2.append(Surface.ROTATION_180, 90)
            ORIENTATIONS2.append(Surface.ROTATION_270, 0)
        }

        /**
         * Picks, among sizes at least 640 wide with width * 3 <= height * 4 (a ratio of at most
         * 4:3), the one with the smallest height under 1300, keeping the first on ties. If none
         * qualifies it returns sizes[0], and an empty array throws. Example: from 1280x720
         * (rejected), 960x720 and 640x480, it returns 640x480.
         */
        fun chooseOptimalSize(sizes: Array<Size>, width: Int, height: Int, size: Size): Size {
            val bigEnough: MutableList<Size> = ArrayList()
            val w = size.width
            val h = size.height
            var largeEnough = sizes[0]
            var maxDiff = 1300
            for (option in sizes) {
                Log.d("videoSizes", "W: " + option.width + "H: " + option.height)
                if (option.width >= 640 && option.height < maxDiff) {
                    if (option.width * 3 <= option.height * 4) {
                        maxDiff = option.height
                        largeEnough = option
                    }
                }
            }
            Log.d("videoSizes ", "Chosen size : W: " + largeEnough.width + "H: " + largeEnough.height)
            return largeEnough
        }

        /**
         * Returns the size with the smallest width, keeping the first on ties. Example: 1920x1080,
         * 640x480 and 640x360 give 640x480. An empty array throws at sizes[0].
         */
        fun chooseVideoSize(sizes: Array<Size>): Size {
            var smallest = sizes[0]
            for (option in sizes) {
                if (option.width < smallest.width) {
                    smallest = option
                }
            }
            return smallest
        }
    }
}
