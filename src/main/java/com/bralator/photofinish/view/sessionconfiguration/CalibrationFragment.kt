/*
 * Times taps to calibrate the delays of a sound start. onResume starts a sound meter, an audio
 * loop over it and the accelerometer listener, and onPause stops them. Each accelerometer event
 * adds a (timestamp, magnitude) pair to a one-second window, and shockTime reads that window to
 * find when a tap physically landed. MeasureDelayTask works out one tap's touch delay from the
 * shock. After detectionDelay it queues a capture on the audio loop, whose result goes to the
 * result handler or to NoSoundDetectedHandler. The delay lists and the counter box are shared with
 * the touch listener and those handlers, and Calibrator resets them.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioRecord
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView
import app.core3.AudioDelayLoopThread
import app.core3.CaptureConfig
import app.core3.DetectionResult
import app.core3.QueueBufferAction
import app.core3.SoundMeter
import app.listeners.CalibrationTouchListener
import app.listeners.ConfigurationResetAction
import app.listeners.VideoPreparedListener
import app.util.DelayUtils
import camera.CameraActivity
import camera.ViewClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.AudioWaveformView
import com.bralator.photofinish.view.common.BossFragment
import util.CancellableTask
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt

/**
 * Calibrates the delays of a sound start: the user taps the screen several times; the tap's
 * sound in the microphone and its shock in the accelerometer are timed against the touch event.
 * Their averages are stored for the run screens.
 */
class CalibrationFragment : BossFragment(), SensorEventListener {
    @JvmField
    val logTag = "calibrationtyp"

    /**
     * Set back to true by recalibrate, so that a new round of taps can begin.
     */
    @JvmField
    var readyForTap = true

    /**
     * True only between onResume and onPause; runAfterDelay drops any delayed action that fires
     * while it is false.
     */
    @JvmField
    var calibrationActive = false

    /**
     * The timer task of the latest measured tap; each MeasureDelayTask replaces the one before.
     */
    @JvmField
    var pendingTask: CancellableTask<*>? = null

    /**
     * The number of taps loaded into counter when the view is created and on every recalibrate.
     */
    @JvmField
    val initialCalibrationCount = 8

    @JvmField
    val extendedCalibrationCount = 15

    @JvmField
    var hasPreviousCalibration = false

    @JvmField
    var tooManyMaximaCounter = 0

    /** Milliseconds after a tap before its sound is looked for. */
    @JvmField
    var detectionDelay = 300

    /** The loudness (0..1) a tap's sound must reach. */
    @JvmField
    var minAmplitude = 0.1f

    /** Accelerometer readings of the last quarter second. */
    @JvmField
    var accelSampleCount = 0

    lateinit var buttonTabHere: View
    lateinit var progressTextView: TextView
    lateinit var delayTextView: TextView
    lateinit var instructionsScrollView: ScrollView
    lateinit var buttonStartSession: View
    private lateinit var progressView: View
    /**
     * Created anew in every onResume and stopped in onPause, so MeasureDelayTask always queues on
     * the loop of the current resume.
     */
    lateinit var audioLoop: AudioDelayLoopThread
    private var soundMeter: SoundMeter? = null
    /**
     * Pairs of (sensor timestamp in nanoseconds, acceleration magnitude in m/s²); every read and
     * write locks the list itself, because the sensor callback and shockTime both use it.
     */
    private val accelSamples = LinkedList<Pair<Long, Float>>()
    /**
     * Filled through the touch listener and result handlers, which get these same list objects;
     * recalibrate empties them.
     */
    private val measuredSoundDelays = LinkedList<Long>()
    private val measuredTouchDelays = LinkedList<Long>()
    /**
     * A shared box rather than an Int, so the touch listener and handlers that were given it see
     * the reset done here and in recalibrate.
     */
    private val counter = Ref.IntRef()

    /** Starts the measurements again from none. */
    @JvmField
    val calibrator = Calibrator()

    /**
     * Puts both the measurements and the screen back to their start: progress and the start button
     * hidden, instructions and the tap button shown.
     */
    inner class Calibrator {
        fun recalibrate() {
            measuredSoundDelays.clear()
            measuredTouchDelays.clear()
            counter.element = initialCalibrationCount
            progressView.visibility = View.GONE
            instructionsScrollView.visibility = View.VISIBLE
            buttonStartSession.visibility = View.GONE
            buttonTabHere.visibility = View.VISIBLE
            readyForTap = true
        }
    }

    override fun getScreenName(): String = "CalibrationFragment"

    fun getProgressView(): View = progressView

    /**
     * calibrationActive is checked when the action fires, not when it is scheduled: with a 300 ms
     * delay and a pause at 100 ms, the action is skipped.
     */
    fun runAfterDelay(delayMillis: Long, action: () -> Any?) {
        DelayUtils.runDelayed(delayMillis) { if (calibrationActive) action() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_calibration, container, false)
        val activity = requireActivity() as CameraActivity
        buttonTabHere = view.findViewById(R.id.buttonTabHere)
        progressView = view.findViewById(R.id.progressView)
        progressTextView = view.findViewById(R.id.progressTextView)
        delayTextView = view.findViewById(R.id.delayTextView)
        instructionsScrollView = view.findViewById(R.id.instructionsScrollView)
        buttonStartSession = view.findViewById(R.id.buttonStartSession)
        val preferences = activity.getSharedPreferences("", Context.MODE_PRIVATE)
        // True once any microphone delay has been saved, whatever the calibration version.
        hasPreviousCalibration = preferences.contains(MICROPHONE_DELAY_KEY)
        counter.element = initialCalibrationCount
        // A missing saved delay reaches the listener as 0 for both the expected touch delay and
        // the expected sound delay.
        view.setOnTouchListener(CalibrationTouchListener(this, activity, measuredTouchDelays, measuredSoundDelays, counter,
            preferences.getLong(TOUCH_DELAY_KEY, 0L), preferences.getLong(MICROPHONE_DELAY_KEY, 0L)))
        view.findViewById<View>(R.id.buttonRecalibrate).setOnClickListener(ViewClickListener(this, 8))
        // The host must be a ConfigurationActivity, or this cast throws; the configuration is
        // reset before the run screen opens.
        buttonStartSession.setOnClickListener {
            val configurationActivity = activity as ConfigurationActivity
            ConfigurationResetAction(configurationActivity).invoke()
            configurationActivity.continueToSession()
        }
        val videoView = view.findViewById<VideoView>(R.id.calibrationVideo)
        videoView.setOnPreparedListener(VideoPreparedListener(videoView, this))
        return view
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity() as CameraActivity
        val meter = SoundMeter().also { soundMeter = it }
        meter.start()
        // The waveform view is looked up on the current view and is passed as null if there is no
        // view.
        audioLoop = AudioDelayLoopThread(meter, AudioRecord.READ_BLOCKING, activity, view?.findViewById<AudioWaveformView>(R.id.waveformView))
        audioLoop.start()
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without an accelerometer no samples arrive; shockTime then returns null and every touch
        // delay is 0.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
        }
        calibrationActive = true
    }

    override fun onPause() {
        // Cleared first, so that delayed captures already scheduled do nothing once the pause has
        // begun.
        calibrationActive = false
        (requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        audioLoop.stopped = true
        audioLoop.interrupt()
        soundMeter?.stop()
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Destructuring the values array takes its first three components, the x, y and z
        // acceleration.
        val (x, y, z) = event.values
        synchronized(accelSamples) {
            // Magnitude of the acceleration: a phone at rest with (0, 0, 9.81) gives 9.81,
            // whatever its tilt.
            accelSamples.add(event.timestamp to sqrt(x * x + y * y + z * z))
            // Drops the oldest samples while the window spans over one second, but always keeps
            // the newest one.
            while (accelSamples.size > 1 && accelSamples.last.first - accelSamples.first.first > 1_000_000_000L) accelSamples.removeFirst()
            // Counts the readings of the last 250 ms before this event.
            accelSampleCount = accelSamples.count { it.first > event.timestamp - 250_000_000L }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /** When the tap's shock reached the accelerometer: the first reading far off the quiet level before it. */
    fun shockTime(touchTime: Long): Long? = synchronized(accelSamples) {
        // touchTime is compared with sensor timestamps, so it must be in nanoseconds on the same
        // clock; readings over 150 ms before the touch (for a touch at 2.000 s, those before 1.850
        // s) set the quiet level.
        val before = accelSamples.filter { it.first < touchTime - 150_000_000L }
        // With no earlier readings, standard gravity (about 9.81) stands in as the quiet level.
        val quiet = if (before.isEmpty()) SensorManager.GRAVITY_EARTH else before.map { it.second }.average().toFloat()
        // With a quiet level of 9.8, a reading of 11.5 differs by 1.7, more than SHOCK, so its
        // time is returned; if no reading qualifies, the result is null.
        accelSamples.firstOrNull { it.first >= touchTime - 150_000_000L && kotlin.math.abs(it.second - quiet) > SHOCK }?.first
    }

    /**
     * Measures one tap: its touch delay now, and its sound once the audio loop has recorded it.
     * The touch delay counts only when the sound is found too.
     */
    class MeasureDelayTask(
        private val fragment: CalibrationFragment,
        private val activity: CameraActivity,
        private val touchTime: Long,
        private val touchDelays: LinkedList<Long>,
        private val soundDelays: LinkedList<Long>,
        private val counter: Ref.IntRef,
        private val expectedTouchDelay: Long,
        private val expectedSoundDelay: Long
    ) : () -> Unit {
        override fun invoke() {
            // Shock at 2.010 s and touch event at 2.040 s give 30 ms in nanoseconds; with no shock
            // found the delay is 0.
            val touchDelay = fragment.shockTime(touchTime)?.let { touchTime - it } ?: 0L
            val handler = CalibrationResultHandler(touchTime, fragment, soundDelays, counter, activity, touchDelay, touchDelays,
                expectedSoundDelay, expectedTouchDelay)
            // Runs only when a sound is found, so the touch delay is recorded together with the
            // sound result and never alone.
            val timer = CancellableTask<Long> { soundTime ->
                touchDelays.add(touchDelay)
                handler.invoke(soundTime)
            }
            // Kept on the fragment so the latest tap's timer can be reached later.
            fragment.pendingTask = timer
            val signal = CancellableTask<DetectionResult>(NoSoundDetectedHandler(fragment, activity))
            // The capture carries the fragment's minAmplitude, the timer for a found sound and the
            // signal task for none.
            val config = CaptureConfig(activity, 0L, fragment.minAmplitude, 0L, timer, signal)
            // The capture is queued detectionDelay ms (300 by default) after the measurement, and
            // only if the screen is still active then.
            fragment.runAfterDelay(fragment.detectionDelay.toLong(), QueueBufferAction(fragment.audioLoop, config))
        }
    }

    companion object {
        /**
         * Saved delays are read under these keys only, so values saved under other keys count as
         * no calibration.
         */
        const val MICROPHONE_DELAY_KEY = "microphoneDelay25"
        const val TOUCH_DELAY_KEY = "TOUCH_DELAY_KEY_8"
        /**
         * How far, in m/s², a reading must differ from the quiet level to count as the tap's
         * shock.
         */
        private const val SHOCK = 1.5f

        /** The calibration belongs to one build of the system; an update may change the delays. */
        @JvmStatic
        fun calibrationVersion(): String = "1:" + Build.VERSION.SDK_INT + ":" + Build.VERSION.INCREMENTAL

        @JvmStatic
        fun isMicCalibrated(context: Context): Boolean =
            context.getSharedPreferences("", Context.MODE_PRIVATE).contains(MICROPHONE_DELAY_KEY)

        /**
         * Also true when no version has ever been stored, because null never equals the version
         * string.
         */
        @JvmStatic
        fun isCalibrationOutdated(context: Context): Boolean =
            context.getSharedPreferences("", Context.MODE_PRIVATE).getString("LAST_CALIBRATION_KEY", null) != calibrationVersion()
    }
}
