/*
 * Runs the microphone calibration of ConfigurationActivity under Robolectric with a scripted
 * microphone. The Before step picks the beep start, names the session, accepts the calibration
 * dialog and takes the CalibrationFragment, then pauses the Choreographer. Each tap dispatches a
 * touch on the fragment's tap button and sets soundAt. record then feeds the audio thread one
 * buffer at a time, in step with the fake clock, loud where a buffer covers soundAt. The tests
 * check the progress after one tap, the stored delay after eight taps, and the toast for a tap
 * with no sound.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/** The microphone calibration of a sound start: taps with their sounds at a known delay. */
@RunWith(RobolectricTestRunner::class)
class CalibrationTest {
    /** The microphone: hands the audio thread one buffer per read, as the test makes them. */
    private class Microphone : ShadowAudioRecord.AudioRecordSource {
        /**
         * Filled by record and drained by the app's audio thread; take blocks, so the thread waits
         * for each buffer the test makes.
         */
        val buffers = LinkedBlockingQueue<FloatArray>()
        /**
         * Counts calls to readInFloatArray, including one still blocked in take; record compares
         * it before and after to know the thread has taken a buffer.
         */
        val reads = AtomicInteger()

        override fun readInFloatArray(data: FloatArray, offset: Int, size: Int, blocking: Boolean): Int {
            reads.incrementAndGet()
            // Interrupting the thread in stopAudio ends a blocked take, and the read then reports
            // 0 samples.
            val buffer = try { buffers.take() } catch (e: InterruptedException) { return 0 }
            buffer.copyInto(data, offset, 0, size)
            return size
        }
    }

    private val microphone = Microphone()
    private lateinit var screen: ConfigurationActivity
    private lateinit var fragment: CalibrationFragment
    /**
     * With Long.MIN_VALUE the loud window ends 20 ms after Long.MIN_VALUE, far below any clock
     * reading, so every sample is quiet.
     */
    private var soundAt = Long.MIN_VALUE

    @Before
    fun openCalibration() {
        ShadowAudioRecord.setSource(microphone)
        Screens.onboarded()
        screen = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        Screens.texts(screen)
        screen.currentTab.requireView().findViewById<View>(R.id.buttonBeep).performClick()
        screen.currentTab.requireView().findViewById<View>(R.id.buttonStartSession).performClick()
        Screens.texts(screen)
        ShadowDialog.getLatestDialog().findViewById<AutoCompleteTextView>(R.id.editTextSessionName).setText("Calibration")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonOk).performClick()
        Screens.texts(screen)
        assertTrue(Screens.dialogTexts().contains(screen.getString(R.string.calibrate_mic_dialog_message)))
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.texts(screen)
        fragment = screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CalibrationFragment
        // From here only the test moves the clock: drawn frames do not.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun stopAudio() {
        ShadowChoreographer.setPaused(false)
        // Setting stopped and then interrupting wakes the audio thread from its blocking take in
        // Microphone, which would otherwise wait for a buffer no test puts.
        fragment.audioLoop.stopped = true
        fragment.audioLoop.interrupt()
    }

    /** Lets [millis] of audio pass: one buffer of 1/32 s at a time, loud for 20 ms from [soundAt]. */
    private fun record(millis: Int) {
        // One buffer per 1/32 s, rounded down: record(1000) puts 32 buffers, record(100) puts 3
        // (3.2 truncated).
        repeat(millis * 32 / 1000) {
            // The clock is not moved until the audio thread has made its first read.
            Screens.waitFor { microphone.reads.get() > 0 }
            // 31_250_000 ns is 1/32 s, the span of one 500-sample buffer.
            ShadowSystemClock.advanceBy(Duration.ofNanos(31_250_000))
            val end = SystemClock.elapsedRealtimeNanos()
            val read = microphone.reads.get()
            // Sample i is stamped back from the buffer's end in steps of 62.5 µs. Sample 499 lands
            // at end, sample 0 at end minus about 31.19 ms, so 500 samples cover 31.25 ms, i.e. 16
            // kHz.
            microphone.buffers.put(FloatArray(500) { i ->
                val time = end - (499 - i) * 62_500L
                if (time >= soundAt && time < soundAt + 20_000_000) 0.8f else 0.01f
            })
            // The next read begins only after the thread has taken this buffer, so buffers never
            // pile up and each read happens with the clock at its buffer's end.
            Screens.waitFor { microphone.reads.get() > read }
        }
    }

    private fun tap(soundDelayMillis: Long?) {
        val now = SystemClock.uptimeMillis()
        // The sound is placed on the realtime clock after the tap. tap(45) puts it 45 ms later,
        // inside the second buffer of record(1000), which covers 31.25 to 62.5 ms.
        soundAt = if (soundDelayMillis == null) Long.MIN_VALUE else SystemClock.elapsedRealtimeNanos() + soundDelayMillis * 1_000_000
        val target = fragment.buttonTabHere
        // Only an ACTION_DOWN is sent, 5 px inside the button's top-left corner.
        fragment.requireView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
            target.left + 5f, target.top + 5f, 0))
        record(1000)
    }

    @Test
    fun tapsWithTheirSoundsGiveTheStoredDelay() {
        // 100 ms of quiet audio, three buffers, come before any tap.
        record(100)
        tap(45)
        // One tap is too few: the progress shows it, and the next tap is asked for.
        assertEquals("1 of 8 taps measured", fragment.progressTextView.text.toString())
        assertEquals(View.VISIBLE, fragment.buttonTabHere.visibility)
        repeat(7) { tap(45) }
        assertEquals(screen.getString(R.string.calibration_complete), fragment.delayTextView.text.toString())
        assertEquals(View.VISIBLE, fragment.buttonStartSession.visibility)
        val stored = screen.getSharedPreferences("", 0).getLong(CalibrationFragment.MICROPHONE_DELAY_KEY, 0)
        // The delay is stored in nanoseconds; divided by 1e6 it must be 45 ms within 0.5 ms.
        assertEquals(45.0, stored / 1e6, 0.5)
        assertTrue(CalibrationFragment.isMicCalibrated(screen))
    }

    @Test
    fun aTapWithoutSoundAsksToTapHarder() {
        record(100)
        // No sound follows this tap, so the fragment must report it and keep the tap button shown.
        tap(null)
        assertEquals(screen.getString(R.string.no_sound_detected_calibration), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, fragment.buttonTabHere.visibility)
    }
}
