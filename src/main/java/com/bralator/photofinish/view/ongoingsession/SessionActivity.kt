package com.bralator.photofinish.view.ongoingsession

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioRecord
import android.media.MediaPlayer
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.AudioDelayLoopThread
import app.core3.CaptureConfig
import app.core3.DetectionResult
import app.core3.DialogDismissListener
import app.core3.QueueBufferAction
import app.core3.SessionRepository
import app.core3.SoundMeter
import app.data.AnalysisFrame
import app.data.Detection
import app.data.DeviceConstants
import app.data.SessionOverlay
import app.firebase.FirebaseHolder
import app.settings.AthleteSettings.StartType
import app.settings.SessionConfigurationHolder
import app.ui.dialog.DetectionDialog
import app.ui.session.DialogActionClickListener
import app.util.DelayUtils
import com.bralator.photofinish.R
import com.bralator.photofinish.service.RunData
import com.bralator.photofinish.service.SplitData
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment
import oblanex.AppSettings
import tasks.CancelableTask
import util.CancellableTask
import util.DialogBuilder
import java.io.ByteArrayOutputStream
import java.util.LinkedList
import kotlin.random.Random

/**
 * A run screen: it starts the timing as configured (a crossing, a touch, a beep, on your marks -
 * set - go, or a start gun), takes each crossing of the finish line as a split, and saves each
 * finished run with its athlete in a new session of the history.
 */
abstract class SessionActivity : CameraDetectionActivity() {
    protected val settings = SessionConfigurationHolder.settings

    /** Only the start device chosen for a run of several devices takes its start; a device alone takes its own. */
    private val takesStart get() = intent.getStringExtra("sessionID") == null || settings.startDevice == DeviceConstants.THIS_DEVICE

    /** Tasks of the start procedure, cancelled when it is stopped. */
    @JvmField
    val pendingTasks = LinkedList<CancellableTask<*>>()

    /** The audio loop that times start sounds, while one is used. */
    lateinit var readAudioCalibrationThread: AudioDelayLoopThread
    private var soundMeter: SoundMeter? = null

    /** Start of the current run on the camera's clock, in nanoseconds; null until it starts. */
    @Volatile
    var startTimestamp: Long? = null

    @JvmField
    val detections = ArrayList<Detection>()

    /** Numbers the detections: a number stays unique while the screen lives, also after a deletion. */
    private var detectionCount = 0

    val entries = ArrayList<AthleteEntry>()
    private val currentSplits = ArrayList<SplitData>()
    private val runs = ArrayList<RunData>()
    private val historySessionId = SessionRepository.generateSessionId()
    protected var entryIndex = 0
    lateinit var athleteAdapter: AthleteAdapter
    private lateinit var statusText: TextView
    private lateinit var timeText: TextView
    protected lateinit var thumbButton: TextView
    private lateinit var startButton: View
    private var cameraView: CameraView? = null

    override fun getCameraView(): CameraView = cameraView ?: run {
        setContentView(R.layout.activity_session)
        findViewById<CameraView>(R.id.cameraView).also { cameraView = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusText = findViewById(R.id.statusText)
        timeText = findViewById(R.id.timeText)
        thumbButton = findViewById(R.id.thumbButton)
        startButton = findViewById(R.id.startButton)
        entries += runAthletes().map { AthleteEntry(it) }.ifEmpty { listOf(AthleteEntry(null)) }
        athleteAdapter = AthleteAdapter(this, entries, detections)
        findViewById<RecyclerView>(R.id.athleteList).apply {
            layoutManager = LinearLayoutManager(this@SessionActivity)
            adapter = athleteAdapter
        }
        thumbButton.setOnTouchListener(ThumbStart())
        startButton.setOnClickListener { startProcedure() }
        offerAlignmentTutorial()
        waitForStart()
    }

    /** The athletes in the order they run. */
    protected open fun runAthletes() = settings.athletePauses.mapNotNull { it.athlete }

    override fun onResume() {
        super.onResume()
        if (settings.startType != StartType.DETECTION && settings.startType != StartType.THUMB) startAudioLoop()
    }

    override fun onPause() {
        stopStartProcedure()
        soundMeter?.let {
            readAudioCalibrationThread.stopped = true
            readAudioCalibrationThread.interrupt()
            it.stop()
        }
        soundMeter = null
        super.onPause()
    }

    @SuppressLint("MissingPermission")
    private fun startAudioLoop() {
        val meter = SoundMeter().also { soundMeter = it }
        meter.start()
        readAudioCalibrationThread = AudioDelayLoopThread(meter, AudioRecord.READ_BLOCKING, this, null)
        readAudioCalibrationThread.start()
    }

    /** The first run in this screen offers the alignment tutorial, until it is declined for good. */
    private fun offerAlignmentTutorial() {
        val preferences = getSharedPreferences("", Context.MODE_PRIVATE)
        if (!preferences.getBoolean("createAlignmentVideoDialog7", true)) return
        val alert = DialogBuilder(this).setLayout(R.layout.alert_alignment_tutorial).build()
        alert.findViewById<View>(R.id.buttonWatchTutorial)!!.setOnClickListener(DialogActionClickListener(this, preferences, alert))
        alert.findViewById<View>(R.id.buttonNeverAgain)!!.setOnClickListener(app.core3.ActionClickListener(preferences, alert, "createAlignmentVideoDialog7"))
    }

    /** Waits for the next run's start: by the first crossing, or by the start button. */
    protected fun waitForStart() {
        startTimestamp = null
        currentSplits.clear()
        runOnUiThread {
            thumbButton.visibility = if (settings.startType == StartType.THUMB && takesStart) View.VISIBLE else View.GONE
            startButton.visibility = if (settings.startType == StartType.DETECTION || settings.startType == StartType.THUMB || !takesStart) View.GONE else View.VISIBLE
        }
    }

    /** The camera's clock, for a time on the elapsed-realtime clock. */
    private fun toCameraClock(elapsedNanos: Long): Long = elapsedNanos - SystemClock.elapsedRealtimeNanos() + timestampNanos

    private fun calibratedDelay(key: String): Long = getSharedPreferences("", Context.MODE_PRIVATE).getLong(key, 0L)

    open fun startRun(timestamp: Long) {
        startTimestamp = timestamp
        runOnUiThread {
            thumbButton.visibility = View.GONE
            startButton.visibility = View.GONE
            timeText.text = FirebaseHolder.formatTime(0L)
        }
    }

    /** A touch on the start button starts the run at the moment of the touch. */
    inner class ThumbStart : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN && startTimestamp == null) {
                val touchNanos = SystemClock.elapsedRealtimeNanos() - SystemClock.uptimeMillis() * 1_000_000L + event.eventTime * 1_000_000L
                startRun(toCameraClock(touchNanos - calibratedDelay(CalibrationFragment.TOUCH_DELAY_KEY)))
            }
            return true
        }
    }

    /**
     * The sound starts: a beep, on your marks - set - go, or a start gun heard by the microphone.
     * While a start sound is pending, a dialog says so; cancelling it stops the start.
     */
    private fun startProcedure() {
        startButton.visibility = View.GONE
        if (settings.startType == StartType.START_GUN_DETECTION) {
            listenForStart(settings.startGunThreshold / 100f)
            return
        }
        val alert = DialogBuilder(this).setMessage(getString(R.string.get_ready)).setOnCancelListener {
            stopStartProcedure()
            waitForStart()
        }.show()
        if (settings.startType == StartType.BEEP) {
            countdown(settings.beepDelay) { playStartSound(alert) }
        } else {
            MediaPlayer.create(this, R.raw.onyourmarks)?.start()
            countdown(randomDelay(settings.minOnYourMarksDelayMillis, settings.maxOnYourMarksDelayMillis)) {
                MediaPlayer.create(this, R.raw.set)?.start()
                countdown(randomDelay(settings.minSetGoDelayMillis, settings.maxSetGoDelayMillis)) { playStartSound(alert) }
            }
        }
    }

    private fun randomDelay(min: Long, max: Long) = if (max > min) min + Random.nextLong(max - min) else min

    private fun countdown(delayMillis: Long, then: () -> Unit) {
        val task = scheduleDelayed(delayMillis, then)
        pendingTasks.add(task)
    }

    /**
     * Plays the start sound and closes the dialog, which hands the sound to the audio loop; the
     * loop then times its onset.
     */
    private fun playStartSound(alert: AlertDialog) {
        val overlay = SessionOverlay(CancellableTask<Unit> {}, CancelableTask { listenForStart(START_SOUND_THRESHOLD) }, this, 0.5f)
        alert.setOnCancelListener(null)
        alert.setOnDismissListener(DialogDismissListener(2, this, overlay))
        MediaPlayer.create(this, R.raw.beepstart)?.start()
        alert.dismiss()
    }

    /** The next sound louder than [threshold] starts the run, less the microphone's delay. */
    private fun listenForStart(threshold: Float) {
        val started = CancellableTask<Long> { onset ->
            startRun(toCameraClock(onset - calibratedDelay(CalibrationFragment.MICROPHONE_DELAY_KEY)))
        }
        val failed = CancellableTask<DetectionResult> { listenForStart(threshold) }
        pendingTasks.add(started)
        pendingTasks.add(failed)
        countdown(1000L) { QueueBufferAction(readAudioCalibrationThread, CaptureConfig(this, 0L, threshold, 0L, started, failed)).invoke() }
    }

    private fun stopStartProcedure() {
        pendingTasks.forEach { it.cancelled = true }
        pendingTasks.clear()
    }

    /** A crossing: the start of a run started by detection, else its next split. */
    override fun onFinishDetected(timestamp: Long, autoDetected: Boolean, originalFrame: AnalysisFrame?, cropFrame: AnalysisFrame?) {
        val start = startTimestamp
        if (start == null) {
            if (settings.startType == StartType.DETECTION && takesStart) startRun(timestamp)
            return
        }
        val splitMillis = (timestamp - start) / 1_000_000L
        val split = SplitData(
            splitMillis,
            originalFrame?.let { (timestamp - it.timestamp) / 1_000_000L },
            cropFrame?.let { (it.timestamp - timestamp) / 1_000_000L },
            originalFrame?.exposureTime ?: 0L,
            originalFrame?.let { encode(it) },
            cropFrame?.let { encode(it) },
            cropFrame?.exposureTime ?: 0L
        )
        runOnUiThread { addSplit(split) }
    }

    private fun encode(frame: AnalysisFrame): String {
        val bitmap = Bitmap.createBitmap(frame.pixels!!, frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    private fun addSplit(split: SplitData) {
        val detection = Detection(detectionCount++, split.time, split.imageBefore, split.imageAfter)
        detections += detection
        entries[entryIndex % entries.size].detectionIds += detection.id
        currentSplits += split
        timeText.text = FirebaseHolder.formatTime(split.time)
        if (AppSettings.playSoundWhenAthleteDetected) MediaPlayer.create(this, R.raw.beepstart)?.start()
        athleteAdapter.notifyDataSetChanged()
        if (currentSplits.size >= settings.numberOfTimingsPerRun) finishRun()
    }

    /** Saves the finished run in this screen's session of the history, then waits for the next. */
    private fun finishRun() {
        val athlete = entries[entryIndex % entries.size].athlete
        runs += RunData(athlete?.id, System.currentTimeMillis(), ArrayList(currentSplits), settings.mode.name, null, athlete?.name)
        if (runs.size == 1) SessionRepository.setSessionInfo(this, settings.sessionName, historySessionId)
        SessionRepository.setSessionRuns(this, ArrayList(runs), historySessionId)
        entryIndex++
        onRunFinished()
        waitForStart()
    }

    protected open fun onRunFinished() {}

    /** Opens a detection, which may be deleted there along with its split. */
    fun showDetection(detection: Detection) {
        lateinit var dialog: DetectionDialog
        dialog = DetectionDialog(this, detection) {
            deleteDetection(it)
            dialog.dialog.dismiss()
        }
    }

    fun deleteDetection(detection: Detection) {
        detections.remove(detection)
        entries.forEach { it.detectionIds.remove(detection.id) }
        val run = runs.firstOrNull { run -> run.splits.any { it.time == detection.splitMillis } }
        if (run != null) {
            run.splits.removeAll { it.time == detection.splitMillis }
            if (run.splits.isEmpty()) runs.remove(run)
            SessionRepository.setSessionRuns(this, ArrayList(runs), historySessionId)
        } else {
            currentSplits.removeAll { it.time == detection.splitMillis }
        }
        athleteAdapter.notifyDataSetChanged()
    }

    override fun showStatusMessage(message: String?) {
        runOnUiThread { statusText.text = message }
    }

    override fun onFramesOverflow() = showStatusMessage(getString(R.string.device_too_slow))

    override fun onFramesSkipped() = showStatusMessage(getString(R.string.device_too_slow))

    /** The running time follows every analysed frame. */
    override fun onFrameProcessed() {
        val start = startTimestamp ?: return
        if (currentSplits.isEmpty()) timeText.text = FirebaseHolder.formatTime((timestampNanos - start) / 1_000_000L)
    }

    companion object {
        private const val START_SOUND_THRESHOLD = 0.3f
    }
}
