/*
 * Runs the camera detection in a debug layout. Start records the detection clock as the zero
 * point, and each finish found after that becomes a numbered entry in milliseconds. Stop, Save,
 * Reset and FPS hand their work to separate task and listener objects. Detection callbacks may
 * arrive on any thread, so every change to views and to the entry lists goes through
 * runOnUiThread. The list view reads the entries list through its adapter, so updateUi must follow
 * any change to that list before the new rows show.
 */
package com.bralator.photofinish.view.common

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.core3.ChestDetector
import app.data.AnalysisFrame
import app.data.Session
import app.dialog.DialogActionListener
import app.firebase.FirebaseHolder
import camera.BitmapUpdateTask
import camera.DialogClickListener
import camera.FpsStatusUpdater
import camera.UiUpdateTask
import com.bralator.photofinish.R
import com.bralator.photofinish.view.ongoingsession.CameraView
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity
import util.DialogBuilder

/**
 * The developer's camera screen: it shows what the detection sees frame by frame and lists each
 * crossing, and saves the times in the old history database.
 */
class DebugActivity : CameraDetectionActivity() {
    @JvmField var frameImageView: ImageView? = null
    @JvmField var backgroundImageView: ImageView? = null
    @JvmField var mImageViewRef: ImageView? = null
    @JvmField var mImageViewPlayerDebug: ImageView? = null
    @JvmField var previewImage: ImageView? = null
    @JvmField var statsText: TextView? = null
    @JvmField var statusText: TextView? = null
    @JvmField var startButton: View? = null
    @JvmField var stopButton: View? = null
    @JvmField var pauseButton: TextView? = null
    @JvmField var resumeButton: View? = null
    @JvmField var saveButton: View? = null
    @JvmField var fpsButton: View? = null
    @JvmField var exposureButton: View? = null
    @JvmField var focusButton: View? = null
    @JvmField var settingsButton: View? = null
    @JvmField var correctCount = 0
    @JvmField var wrongCount = 0
    @JvmField var maxError = 0L

    /** The crossings found, with their times in milliseconds since the start. */
    @JvmField val entries = ArrayList<String>()
    /**
     * Same order as entries: index i holds the milliseconds that the row numbered i + 1 shows.
     */
    @JvmField val entryTimes = ArrayList<Long>()
    @JvmField var entryCount = 0
    /**
     * Created here and never attached by this class; each finish still appends a TimeEntry to its
     * times when times is not null.
     */
    @JvmField var sessionFragment: OngoingSessionActivity.MyFragment? = OngoingSessionActivity.MyFragment()
    /**
     * Set to the same adapter as entriesAdapter in onCreate, so both names refresh the one list
     * view.
     */
    lateinit var timeAdapter: BaseAdapter
    private lateinit var entriesAdapter: ArrayAdapter<String>
    private lateinit var timeField: TextView

    /** The row of the old history that this screen's saved runs belong to. */
    @JvmField var session: Session? = null
    @JvmField var sessionId = 0L
    private var cameraView: CameraView? = null
    /**
     * Detection clock value, in nanoseconds, when Start was last pressed; zero until then.
     */
    private var startTimestamp = 0L

    /**
     * The first call sets the layout and keeps the view, and later calls return the kept view.
     * onCreate never sets the layout itself, so its lookups find the buttons only if this has
     * already run; otherwise the !! on them throws.
     */
    override fun getCameraView(): CameraView = cameraView ?: run {
        setContentView(R.layout.activity_debug)
        findViewById<CameraView>(R.id.cameraView).also { cameraView = it }
    }

    fun getTimeField(): TextView = timeField

    fun getEntriesAdapter(): ArrayAdapter<String> = entriesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        frameImageView = findViewById(R.id.imageFrame)
        backgroundImageView = findViewById(R.id.imageBackground)
        mImageViewRef = findViewById(R.id.imageReference)
        mImageViewPlayerDebug = findViewById(R.id.imageDetection)
        previewImage = findViewById(R.id.imagePreview)
        statsText = findViewById(R.id.statsText)
        statusText = findViewById(R.id.statusText)
        timeField = findViewById(R.id.timeText)
        startButton = findViewById(R.id.startButton)
        stopButton = findViewById(R.id.stopButton)
        pauseButton = findViewById(R.id.pauseButton)
        resumeButton = findViewById(R.id.resumeButton)
        saveButton = findViewById(R.id.saveButton)
        fpsButton = findViewById(R.id.fpsButton)
        exposureButton = findViewById(R.id.exposureButton)
        focusButton = findViewById(R.id.focusButton)
        settingsButton = findViewById(R.id.settingsButton)
        // The adapter keeps the entries list itself, not a copy, so rows added to entries appear
        // once notifyDataSetChanged is called.
        entriesAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        timeAdapter = entriesAdapter
        findViewById<ListView>(R.id.entryList).adapter = entriesAdapter
        startButton!!.setOnClickListener {
            // Later crossing times and the FPS readout are differences from this value.
            startTimestamp = timestampNanos
            ChestDetector.isCapturing = true
            runOnUiThread(UiUpdateTask(this, 1))
        }
        stopButton!!.setOnClickListener { runOnUiThread(UiUpdateTask(this, 3)) }
        saveButton!!.setOnClickListener {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_debug_save, null)
            DialogBuilder(this).setView(dialogView).setPositiveButton(getString(R.string.ok), DialogActionListener(1, dialogView, this))
                .setNegativeButton(getString(R.string.cancel), null).show()
        }
        findViewById<View>(R.id.resetButton).setOnClickListener {
            DialogBuilder(this).setMessage("Reset the statistics?").setPositiveButton(getString(R.string.ok), DialogClickListener(this, 0)).show()
        }
        fpsButton!!.setOnClickListener {
            val ranges = StringBuilder()
            // Each available frame rate range is followed by a space; the builder stays empty when
            // the characteristics or the key are missing.
            cameraCharacteristics?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)?.forEach { ranges.append(it).append(' ') }
            // Both spans start at startTimestamp, so before Start is pressed they are the raw
            // clock values.
            runOnUiThread(FpsStatusUpdater(this, timestampNanos - startTimestamp, System.nanoTime() - startTimestamp, ranges))
        }
        settingsButton!!.setOnClickListener { startActivity(Intent(this, GeneralSettingsActivity::class.java)) }
    }

    /** Shows the entries and statistics again. */
    fun updateUi() {
        entriesAdapter.notifyDataSetChanged()
        statsText?.text = "Correct: $correctCount Wrong: $wrongCount MaxEr: $maxError"
    }

    override fun showDebugFrame(bitmap: Bitmap?) = runOnUiThread(BitmapUpdateTask(this, bitmap, 0))

    override fun showDebugBackground(bitmap: Bitmap?) = runOnUiThread(BitmapUpdateTask(this, bitmap, 1))

    override fun onFinishDetected(timestamp: Long, autoDetected: Boolean, originalFrame: AnalysisFrame?, cropFrame: AnalysisFrame?) {
        // Converts nanoseconds to whole milliseconds, rounding down: a finish 5,250,400,000 ns
        // after Start gives 5250. The timestamp must come from the same clock as timestampNanos.
        val millis = (timestamp - startTimestamp) / 1_000_000L
        // Keeps every list and view change on the main thread.
        runOnUiThread {
            // Numbering starts at 1: the third finish reads "3: " followed by its formatted time.
            entryCount++
            entryTimes += millis
            entries += "$entryCount: ${FirebaseHolder.formatTime(millis)}"
            sessionFragment?.times?.add(OngoingSessionActivity.TimeEntry(millis))
            timeField.text = FirebaseHolder.formatTime(millis)
            // This block already runs on the main thread, so runOnUiThread runs this task at once,
            // after the lists above are updated.
            runOnUiThread(UiUpdateTask(this, 2))
        }
    }

    override fun showStatusMessage(message: String?) {
        runOnUiThread { statusText?.text = message }
    }

    /**
     * Both frame problems only replace the status line; nothing is counted.
     */
    override fun onFramesOverflow() = showStatusMessage("Overflow")

    override fun onFramesSkipped() = showStatusMessage("Skipping frames")

    override fun onFrameProcessed() {}
}
