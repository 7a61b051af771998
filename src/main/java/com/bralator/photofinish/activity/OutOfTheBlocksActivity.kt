/*
 * Runs a timer screen that starts on a spoken or audible start signal and then moves the start
 * time by the delay measured on the microphone. onCreate starts an 8000 Hz mono float recording
 * and builds a status row for each listed device except this one. It also starts a ticker that
 * calls onTick about every 33 ms and loads either a gunshot or a beep sound. onReadySetGo shows a
 * dialog and runs ReadySetGoTask, which plays the calls with random pauses and then calls
 * onStartSignal and onGo. onGo plays the start sound, stores startTimeNanos and starts
 * AudioDelayTask, which reads the shared audioInput recorder and passes the adjusted start to
 * setStartTime.
 */
package com.bralator.photofinish.activity

import android.graphics.Point
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTimestamp
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bralator.photofinish.R

import java.util.concurrent.ThreadLocalRandom

import w8.BaseTimerActivity

open class OutOfTheBlocksActivity : BaseTimerActivity() {
    lateinit var goButton: Button
    lateinit var readySetGoButton: Button
    private lateinit var finalTimeTextView: TextView
    private var soundId: Int = 0
    private var startTimeNanos: Long = 0
    lateinit var goToBlocksTextView: TextView
    lateinit var  alertDialog: AlertDialog
    private var ticker: Thread? = null

    /**
     * Sets up the screen before a run: the results list and final time are hidden, the two start
     * buttons are shown, and the action button and menu bar are hidden until onGo shows them
     * again.
     */
    override fun showStartControls() {
        menuBar().menu.getItem(0).setVisible(false)
        actionButton().setImageResource(R.drawable.stop_icon)
        findViewById<ListView>(R.id.listViewTimes).setVisibility(View.GONE)
        goButton.setVisibility(View.VISIBLE)
        readySetGoButton.setVisibility(View.VISIBLE)
        actionButton().setVisibility(View.INVISIBLE)
        menuBar().setVisibility(View.INVISIBLE)
        finalTimeTextView.setVisibility(View.GONE)
    }

    override fun showFinishedControls() {
        actionButton().setImageResource(R.drawable.replay_icon)
        // Menu item 0 is shown only when there is at least one result.
        if (timerData!!.results.size > 0) {
            menuBar().menu.getItem(0).setVisible(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Buffer size is the platform minimum for 8000 Hz mono float capture; the same value is
        // used as the read length in AudioDelayTask.
        audioInput.bufferSize = AudioRecord.getMinBufferSize(
            8000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_FLOAT
        )
        // Recording starts here, before any run, so AudioDelayTask can read at once; onDestroy
        // stops and releases this recorder.
        audioInput.audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, 8000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT, audioInput.bufferSize
        )
        (audioInput.audioRecord as AudioRecord).startRecording()
        Log.d("AudioDelay ", "buffer size" + audioInput.bufferSize)


        setContentView(R.layout.activity_out_of_the_blocks)

        refreshSectionList()

        var connectedDevicesListView = findViewById<LinearLayout>(R.id.connected_devices)

        //This code removes the client self device from the connected device list;
        val deviceNameList = deviceNames
        // Removes the first entry equal to "MANUFACTURER MODEL". The break is needed because the
        // loop runs over the original index range, and going on after removeAt would shift items
        // and could read past the end.
        for(i in deviceNameList.indices){
            var deviceName = deviceNameList[i]
            if(deviceName==(Build.MANUFACTURER + " " + Build.MODEL)) {
                deviceNameList.removeAt(i)
                break
            } else{
                Log.d("Devicename",deviceName)
            }
        }

        //Add a status item for each connected device
        for( deviceName in deviceNameList) {
            val connectedDeviceTemplate1 =
                LayoutInflater.from(applicationContext).inflate(R.layout.device_status_list_item, null) as LinearLayout

            connectedDevicesListView.addView(connectedDeviceTemplate1)

            val layoutParams = connectedDeviceTemplate1.layoutParams as LinearLayout.LayoutParams
            // Converts 10 dp to pixels for the gap after each device row.
            layoutParams.setMarginEnd(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
            )

            (connectedDeviceTemplate1.findViewById(R.id.imageViewIcon) as ImageView).setImageResource(R.drawable.single_phone)

            var firstDeviceTextView  = (connectedDeviceTemplate1.findViewById(R.id.textViewName) as TextView)
            firstDeviceTextView.setText(deviceName)
        }



        timeView = findViewById<TextView>(R.id.timeView)
        goButton = this.findViewById(R.id.buttonGo)
        readySetGoButton = this.findViewById(R.id.buttonReadySetGo)
        finalTimeTextView = this.findViewById(R.id.timeViewFinalTime)

        // The ticker is kept in a field so onDestroy can interrupt it.
        val progressTicker = ProgressTicker()
        progressTicker.start()
        ticker = progressTicker

        // Set up sound pool
        val settings = this.getSharedPreferences("Settings", 0)
        // The gunshot is used only when the "use_gunshot_instead_of_beep" setting is true; a
        // missing setting falls back to the beep.
        if (settings != null && settings.getBoolean("use_gunshot_instead_of_beep", false)) {
            soundId = soundPool().load(applicationContext, R.raw.gunshot, 1)
        } else {
            soundId = soundPool().load(applicationContext, R.raw.beepstart, 1)
        }

        // When times already exist, the results list and run controls are shown instead of the
        // start buttons.
        if (timerData!!.times.isEmpty() == false) {
            findViewById<ListView>(R.id.listViewTimes).setVisibility(View.VISIBLE)
            goButton.setVisibility(View.GONE)
            readySetGoButton.setVisibility(View.GONE)
            timerPanel().setVisibility(View.VISIBLE)
            actionButton().setVisibility(View.VISIBLE)
            menuBar().setVisibility(View.VISIBLE)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupting the ticker makes its sleep throw, which ends its loop.
        ticker?.interrupt()
        (audioInput.audioRecord as AudioRecord?)?.stop()
        (audioInput.audioRecord as AudioRecord?)?.release()
    }


    fun onReadySetGo(view: View) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val readySetGoAlertView =
            LayoutInflater.from(applicationContext).inflate(R.layout.readysetgoview, null)
        goToBlocksTextView = (readySetGoAlertView.findViewById(R.id.viewgotoblocks) as TextView)
        // The dialog view takes the full screen width and two thirds of the height; the same size
        // is applied to the window at show time.
        goToBlocksTextView.setHeight(height * 2 / 3)
        goToBlocksTextView.setWidth(width)
        builder.setView(readySetGoAlertView)
        alertDialog = builder.create()


        // Without the settings file the dialog is created but neither shown nor followed by a
        // task.
        val settings = this.getSharedPreferences("Settings", 0) ?: return

        // Delays are in milliseconds, with defaults of 3000–7000 before the start and 6000–8500
        // after "on your marks". Each minimum must not exceed its maximum, or nextLong throws.
        val readySetGoTask = ReadySetGoTask(
            settings.getLong("Options - minDelay", 3000L),
            settings.getLong("Options - maxDelay", 7000L),
            settings.getLong("Options - minDelayOnYourMarks", 6000L),
            settings.getLong("Options - maxDelayOnYourMarks", 8500L)
        )
        // Cancelling the dialog interrupts the task, so no start signal fires.
        alertDialog.setOnCancelListener { readySetGoTask.interrupt() }

        alertDialog.window!!.setLayout(width, height * 2 / 3)
        alertDialog.show()
        readySetGoTask.start()
    }

    /**
     * Called from ReadySetGoTask's thread; the work is posted to the UI thread because it touches
     * views.
     */
    override fun onStartSignal() {
        runOnUiThread {
            alertDialog?.dismiss()
            onGo()
        }
    }

    fun onGo(view: View) {
        onGo()
    }

    private fun onGo() {
        goButton.setVisibility(View.GONE)
        readySetGoButton.setVisibility(View.GONE)
        timerPanel().setVisibility(View.VISIBLE)
        actionButton().setVisibility(View.VISIBLE)
        menuBar().setVisibility(View.VISIBLE)

        // todo The sound pool may notprepare in time
        soundPool().play(soundId, 1f, 1f, 1, 0, 1f)
        // Taken right after play is called; AudioDelayTask measures the sound's arrival from this
        // value.
        startTimeNanos = currentTimeNanos()
        this.runOnUiThread() { currentTimeNanos().toString() }

        val audioDelayTask = AudioDelayTask()
        audioDelayTask.start()
    }

    /**
     * Posts onTick to the UI thread about 30 times a second until interrupted.
     */
    private inner class ProgressTicker() : Thread() {
        override fun run() {
            while (true) {
                try {
                    Thread.sleep(33)
                    runOnUiThread { onTick() }
                } catch (e: InterruptedException) {
                    // We have been interrupted. Exit.
                    Log.d("Progress", "readySetGoTask.InterruptedException")
                    return
                }

            }
        }
    }

    private inner class ReadySetGoTask(
        private val minDelay: Long,
        private val maxDelay: Long,
        private val minDelayOnYourMarks: Long,
        private val maxDelayOnYourMarks: Long
    ) : Thread() {

        /**
         * Order: pause 2.5 s, "on your marks", random pause, "set", random pause, start signal,
         * then spinnerGo 700 ms later. An interrupt at any sleep skips the rest.
         */
        override fun run() {
            try {
                Thread.sleep(2500)
                // Each player is released once its call has played.
                MediaPlayer.create(applicationContext, R.raw.onyourmarks).apply { setOnCompletionListener { it.release() } }.start()
                runOnUiThread { spinnerSetup() }
                Thread.sleep(
                    ThreadLocalRandom.current().nextLong(
                        minDelayOnYourMarks,
                        maxDelayOnYourMarks + 1
                    )
                )
                MediaPlayer.create(applicationContext, R.raw.set).apply { setOnCompletionListener { it.release() } }.start()
                runOnUiThread { doSet() }
                // Adding 1 makes maxDelay inclusive, since nextLong's upper bound is exclusive.
                Thread.sleep(ThreadLocalRandom.current().nextLong(minDelay, maxDelay + 1))
                onStartSignal()
                Thread.sleep(700)
                runOnUiThread { spinnerGo() }
            } catch (e: InterruptedException) {
                // We have been interrupted. Exit.
                Log.d("Progress", "readySetGoTask.InterruptedException")
            }

        }
    }

    /**
     * soundWaitMs caps how long the microphone is searched, delayOffsetMs is added to half the
     * measured delay, and defaultDelayMs is used when no sound is found.
     */
    private inner class AudioDelayTask() : Thread() {
        val soundWaitMs = 500
        val delayOffsetMs = 20
        val defaultDelayMs = 100

        override fun run() {
            var loop: Boolean
            var delaySoundTimeNanos: Long = 0
            // loop until the start sound is heard or the wait times out
                do {
                    // by default, the loop ends here
                    loop = false
                    // read the mic
                    val buffer = FloatArray(audioInput.bufferSize)
                    (audioInput.audioRecord as AudioRecord).read(buffer, 0, audioInput.bufferSize, AudioRecord.READ_BLOCKING)

                    // get the timestamp as close as possible to the read
                    if (SC_timeBase == 1) {
                        (audioInput.audioRecord as AudioRecord).getTimestamp(
                            audioInput.audioTimestamp as AudioTimestamp,
                            AudioTimestamp.TIMEBASE_BOOTTIME
                        )
                    } else {
                        (audioInput.audioRecord as AudioRecord).getTimestamp(
                            audioInput.audioTimestamp as AudioTimestamp,
                            AudioTimestamp.TIMEBASE_MONOTONIC
                        )
                    }
                    // Treated as the time of the buffer's last sample; earlier samples are dated
                    // back from it.
                    val clipTimestampNanos = (audioInput.audioTimestamp as AudioTimestamp?)!!.nanoTime

                    // calculate the max loudness & when it was heard
                    var maxLoudness = 0.0
                    var timestampNanos: Long = 0
                    var ind = -1
                    for (i in buffer.indices) {
                        if (Math.abs(buffer[i]) > maxLoudness) {
                            maxLoudness = Math.abs(buffer[i]).toDouble()
                        }
                        // Only the first sample louder than 0.2 in each buffer is dated. For
                        // example, a sample 80 positions before the end is 80 × 1,000,000 / 8 =
                        // 10,000,000 ns (10 ms) earlier than clipTimestampNanos.
                        if (Math.abs(buffer[i]) > 0.2 && ind == -1) {
                            val timestampBackFromEnd = audioInput.bufferSize - 1 - i
                            // 8000 samples per second: each sample is 1/8 ms
                            val nsBackFromEnd =
                                timestampBackFromEnd.toLong() * 1000 * 1000 / 8
                            timestampNanos = clipTimestampNanos - nsBackFromEnd
                            ind = i
                        }
                    }
                    Log.d("AudioDelay", "ind: " + ind + "Loudness: " + maxLoudness)
                    if (maxLoudness > 0.2) {
                        Log.d("AudioDelay", "FoundSound!")
                    }
                    // If no sample passed 0.2, timestampNanos stays 0, so the difference is not
                    // positive and the loop reads another buffer.
                    delaySoundTimeNanos = timestampNanos - startTimeNanos
                    Log.d("AudioDelayLoop", "DelaySound:" + delaySoundTimeNanos)
                    val audioCheckTime = currentTimeNanos()
                    // Keeps reading while no sound has been dated after the start and less than
                    // 500 ms (500,000,000 ns) have passed since startTimeNanos.
                    loop = delaySoundTimeNanos <= 0 && audioCheckTime - startTimeNanos < soundWaitMs * 1000 * 1000
                    if (loop) {
                        Log.d("AudioDelayLoop", "Still waiting for the sound!")
                    }
                } while (loop)
            // The value is in nanoseconds. By default it is the start plus 100 ms.
            var delayTimeMs =
                startTimeNanos + defaultDelayMs * 1000 * 1000
            if (delaySoundTimeNanos > 0) {
                // For example, a sound heard 60 ms after the start gives start + 30,000,000 +
                // 20,000,000 ns, which is 50 ms after startTimeNanos.
                delayTimeMs =
                    startTimeNanos + delaySoundTimeNanos / 2 + delayOffsetMs * 1000 * 1000
                Log.d(
                    "AudioDelayLoop",
                    "Delay Sound Loop(ms): " + delaySoundTimeNanos / (1000 * 1000)
                )
            }
            else {
                Log.d("AudioDelayLoop", "Using Default delay because no Gunshot was heard!")
            }
            // Passes the adjusted start to the base class; then the spinner is removed on the UI
            // thread.
            setStartTime(delayTimeMs, false, null, null)
            runOnUiThread { spinnerShrinkAndGone(applicationContext) }
        }
    }


}
