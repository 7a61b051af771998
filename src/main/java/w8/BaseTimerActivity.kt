package w8

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.media.AudioAttributes
import android.media.AudioTimestamp
import android.media.SoundPool
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.firebase.FirebaseHolder
import com.bralator.photofinish.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.ListenerRegistration
import z8.FrameDetector

/**
 * The older version's timer screens: a stopwatch started by a crossing, a touch or a start sound,
 * its laps, and the run's devices. It reads the extras "sessionID", "syncTime", "isRelay" and
 * "deviceNames" of the old host or join screen.
 */
abstract class BaseTimerActivity : AppCompatActivity() {
    /** The times of a run, in nanoseconds: since its start for the laps, and the final results. */
    class TimerData {
        var startTime: Long? = null
        val times = ArrayList<Long>()
        val results = ArrayList<Long>()
        var warningsDisabled = false
    }

    /** The microphone: its buffer size, its AudioRecord and the timestamp of its last read. */
    class AudioInput {
        var bufferSize = 0
        var audioRecord: Any? = null
        var audioTimestamp: Any? = AudioTimestamp()
    }

    var timerData: TimerData? = TimerData()
    val audioInput = AudioInput()
    var sessionId: String? = null
    var syncTimestamp = -1L
    var isRelay = false
    var deviceNames = ArrayList<String>()

    /** This clock less the camera's: adjusted when the camera stamps frames on the other clock. */
    var timeOffset = 0L

    /** 1 when the camera stamps its frames on elapsedRealtimeNanos; fixed after the first frame. */
    var SC_timeBase = 0
    var SC_timeBaseFixed = false
    var sessionRegistration: ListenerRegistration? = null
    var aligning = false
    var countdownRunning = false
    var timerFinished = false
    var errorBeep = true
    lateinit var timeView: TextView
    lateinit var devicesListView: ListView
    lateinit var devicesAdapter: ArrayAdapter<String>
    private lateinit var sounds: SoundPool
    private var beepId = 0
    private var lastCrossing = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            sessionId = it.getString("sessionID")
            syncTimestamp = it.getLong("syncTime", -1L)
            isRelay = it.getBoolean("isRelay")
            @Suppress("UNCHECKED_CAST")
            (it.getSerializable("deviceNames") as ArrayList<String>?)?.let { names -> deviceNames = names }
        }
        sounds = SoundPool.Builder().setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build()
        beepId = sounds.load(this, R.raw.beepstart, 1)
    }

    override fun onDestroy() {
        sessionRegistration?.remove()
        sounds.release()
        super.onDestroy()
    }

    fun soundPool(): SoundPool = sounds

    fun beep() {
        if (errorBeep) sounds.play(beepId, 1f, 1f, 1, 0, 1f)
    }

    fun menuBar(): Toolbar = findViewById<Toolbar>(R.id.toolbar).also {
        if (it.menu.size() == 0) {
            it.inflateMenu(R.menu.timer_menu)
            it.setOnMenuItemClickListener { shareTimes(); true }
        }
    }

    fun actionButton(): FloatingActionButton = findViewById(R.id.fab)

    fun timerPanel(): View = findViewById(R.id.timerPanel)

    fun bottomWhite(): View = findViewById(R.id.bottomWhite)

    /** The toolbar and the list of times; the layout gives the start/stop button onReset. */
    fun initViews() {
        menuBar().menu.getItem(0).isVisible = false
        refreshSectionList()
    }

    /** This device's clock, the one the camera or the microphone stamps with. */
    fun currentTimeNanos(): Long = if (SC_timeBase == 1) SystemClock.elapsedRealtimeNanos() else System.nanoTime()

    /** The run starts at [startNanos], on this device's clock. */
    fun setStartTime(startNanos: Long, fromOtherDevice: Boolean, reference: Any?, extra: Any?) {
        timerData!!.startTime = startNanos
        timerFinished = false
        runOnUiThread { onTimerStarted() }
    }

    /** A crossing of the line: it starts the run, and every later one is a lap. */
    fun onCrossing(timeNanos: Long) {
        if (timeNanos - lastCrossing < MIN_LAP_NANOS) return
        lastCrossing = timeNanos
        val start = timerData!!.startTime
        if (start == null) {
            setStartTime(timeNanos, false, null, null)
        } else {
            timerData!!.times += timeNanos - start
            runOnUiThread { refreshSectionList(); showTime(timeNanos - start) }
        }
    }

    fun onTick() {
        val start = timerData!!.startTime ?: return
        if (!timerFinished) showTime(currentTimeNanos() - start)
    }

    /** The big time: the running time, a lap as it comes, the result at the stop. */
    private fun showTime(nanos: Long) {
        if (::timeView.isInitialized) timeView.text = FirebaseHolder.formatTime(nanos / 1_000_000)
    }

    fun refreshSectionList() {
        val list = findViewById<ListView>(R.id.listViewTimes) ?: return
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            (timerData!!.times + timerData!!.results).map { FirebaseHolder.formatTime(it / 1_000_000) })
    }

    open fun onTimerStarted() {}

    open fun onTimerStopped() {}

    open fun showStartControls() {}

    open fun showFinishedControls() {}

    /** The start sound of a ready-set-go sequence is due. */
    open fun onStartSignal() {}

    /** The button: stops a running timer with its result, or makes a stopped one ready again. */
    open fun onReset(view: View) {
        val data = timerData!!
        val start = data.startTime
        if (start != null && !timerFinished) {
            timerFinished = true
            data.results += currentTimeNanos() - start
            showTime(data.results.last())
            refreshSectionList()
            onTimerStopped()
            showFinishedControls()
        } else {
            timerData = TimerData().also { it.warningsDisabled = data.warningsDisabled }
            timerFinished = false
            (this as? DetectionCallback)?.let { updateDetectionState(true, it) }
            refreshSectionList()
            showStartControls()
        }
    }

    fun updateDetectionState(active: Boolean, callback: DetectionCallback) {
        callback.timerRunning = active
    }

    /** Looks for a crossing in the newest frame; a stopped timer takes none. */
    fun updateDetection() {
        val callback = this as DetectionCallback
        FrameDetector.update(callback)?.let { if (callback.timerRunning) onCrossing(it) }
    }

    fun processSensorEvent(event: SensorEvent, callback: DetectionCallback) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> event.values.copyInto(callback.accel, 0, 0, minOf(3, event.values.size))
            Sensor.TYPE_MAGNETIC_FIELD -> event.values.copyInto(callback.rotationVector, 0, 0, minOf(3, event.values.size))
            Sensor.TYPE_GYROSCOPE -> event.values.copyInto(callback.gravity, 0, 0, minOf(3, event.values.size))
        }
    }

    /** The ready-set-go sequence on screen: "on your marks", "set", go, and the end of it. */
    fun spinnerSetup() = setSpinner(View.VISIBLE)

    fun doSet() = setSpinner(View.VISIBLE)

    fun spinnerGo() = setSpinner(View.INVISIBLE)

    fun spinnerShrinkAndGone(context: Context) = setSpinner(View.GONE)

    private fun setSpinner(visibility: Int) {
        findViewById<View>(R.id.spinner)?.visibility = visibility
    }

    private fun shareTimes() {
        val text = (timerData!!.times + timerData!!.results).joinToString("\n") { FirebaseHolder.formatTime(it / 1_000_000) }
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }

    companion object {
        /** Crossings closer than this belong to one passage of the line. */
        private const val MIN_LAP_NANOS = 300_000_000L
    }
}
