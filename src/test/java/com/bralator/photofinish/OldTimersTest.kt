package com.bralator.photofinish

import android.media.AudioTimestamp
import android.media.Image
import android.os.SystemClock
import android.util.Size
import android.view.View
import android.widget.CompoundButton
import app.firebase.FirebaseHolder
import com.bralator.photofinish.activity.FlyingActivity
import com.bralator.photofinish.activity.HostFlyingActivity
import com.bralator.photofinish.activity.JoinSessionActivity
import com.bralator.photofinish.activity.OutOfTheBlocksActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import sntp.SntpServer
import java.time.Duration

/** The older version's timers: flying start, start from the blocks, and a run on two devices. */
@RunWith(RobolectricTestRunner::class)
class OldTimersTest {
    @Test
    fun aFlyingRunStartsAtTheCrossingOfTheFramesAndTimesItsLapsUntilTheStop() {
        Screens.onboarded()
        val flying = Robolectric.buildActivity(FlyingActivity::class.java).setup().get()
        flying.videoSize = Size(120, 80)
        // The phone is aligned: the button ends the alignment.
        flying.actionButton().performClick()
        val processImage = FlyingActivity::class.java.getDeclaredMethod("processImage", Image::class.java).apply { isAccessible = true }
        fun show(left: Int?) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(33))
            processImage.invoke(flying, Frame(SystemClock.elapsedRealtimeNanos(), Frame.scene(left)))
        }
        /** The runner passes from right to left and leaves; when the detection should see it cross the middle. */
        fun pass(): Long {
            var crossing = 0L
            for (left in 68 downTo -12 step 5) {
                val before = SystemClock.elapsedRealtimeNanos()
                show(left)
                // As the detection sees it, the runner's edge passes the middle at 4/5 of this interval.
                if (left == 38) crossing = before + (SystemClock.elapsedRealtimeNanos() - before) * 4 / 5
            }
            repeat(20) { show(null) }
            return crossing
        }
        val times = { flying.timerData!!.times }
        repeat(40) { show(null) }
        val start = pass()
        assertEquals(start.toDouble(), flying.timerData!!.startTime!!.toDouble(), 1_000_000.0)
        val laps = List(2) { pass() - start }
        assertEquals(2, times().size)
        laps.zip(times()).forEach { (lap, timed) -> assertEquals(lap.toDouble(), timed.toDouble(), 33_000_000.0) }

        flying.actionButton().performClick()
        pass()
        assertEquals(2, times().size)
        assertEquals(FirebaseHolder.formatTime(flying.timerData!!.results.single() / 1_000_000), flying.timeView.text.toString())

        // Made ready again, the next crossing starts a run; with the detection switched off, none is timed.
        flying.actionButton().performClick()
        pass()
        assertTrue(flying.timerData!!.startTime != null)
        flying.findViewById<CompoundButton>(R.id.detectionSwitch).isChecked = false
        pass()
        assertEquals(0, times().size)
    }

    @Test
    fun aStartFromTheBlocksIsCorrectedByTheHeardDelayAndStoppedByTheButton() {
        // Only the test moves the clock: drawn frames do not.
        ShadowChoreographer.setPaused(true)
        lateinit var blocks: OutOfTheBlocksActivity
        // The microphone hears the start sound 80 ms after it was asked to play.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInFloatArray(data: FloatArray, offset: Int, size: Int, blocking: Boolean): Int {
                data.fill(0f)
                data[size - 11] = 0.9f
                (blocks.audioInput.audioTimestamp as AudioTimestamp).nanoTime = SystemClock.elapsedRealtimeNanos() + 80_000_000 + 10 * 125_000
                return size
            }
        })
        val screen = Robolectric.buildActivity(OutOfTheBlocksActivity::class.java).setup()
        blocks = screen.get()
        blocks.SC_timeBase = 1
        val go = SystemClock.elapsedRealtimeNanos()
        blocks.goButton.performClick()
        Screens.waitFor { blocks.timerData!!.startTime != null }
        // Half the heard delay, plus 20 ms.
        assertEquals(go + 40_000_000 + 20_000_000, blocks.timerData!!.startTime)
        assertTrue(shadowOf(blocks.soundPool()).wasResourcePlayed(R.raw.beepstart))
        assertEquals(View.GONE, blocks.goButton.visibility)

        ShadowSystemClock.advanceBy(Duration.ofMillis(1_700))
        blocks.actionButton().performClick()
        assertEquals(listOf(1_640_000_000L), blocks.timerData!!.results)
        assertEquals("1.64", blocks.timeView.text.toString())

        // Made ready again, the next start comes from ready-set-go, "on your marks" and "set" at once: its dialog closes.
        blocks.actionButton().performClick()
        blocks.getSharedPreferences("Settings", 0).edit().putLong("Options - minDelay", 0).putLong("Options - maxDelay", 0)
            .putLong("Options - minDelayOnYourMarks", 0).putLong("Options - maxDelayOnYourMarks", 0).commit()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowChoreographer.setPaused(false)
        blocks.readySetGoButton.performClick()
        Screens.waitFor { blocks.timerData!!.startTime != null }
        assertFalse(blocks.alertDialog.isShowing)

        // Closed, the screen's ticker stops.
        val ticker = OutOfTheBlocksActivity::class.java.getDeclaredField("ticker").apply { isAccessible = true }.get(blocks) as Thread
        screen.pause().stop().destroy()
        ticker.join(1_000)
        assertFalse(ticker.isAlive)
    }

    @Test
    fun anOldJoinReachesTheFlyingTimerWhenTheHostStarts() {
        val timeServer = SntpServer(Integer.getInteger("photofinish.sntp.port"))
        try {
            val host = Robolectric.buildActivity(HostFlyingActivity::class.java).setup().get()
            val join = Robolectric.buildActivity(JoinSessionActivity::class.java).setup().get()
            Screens.waitFor { host.devices.isNotEmpty() }
            assertEquals(join.deviceID, host.devices.single().id)
            assertEquals(host.session().id(), join.sessionId)

            host.findViewById<View>(R.id.buttonStartSession).performClick()
            Screens.texts(join)
            val document = FirebaseFirestore.getInstance().collection("sessions").document(host.session().id()).get().result
            assertEquals(host.deviceID, document.get("hostDeviceID"))
            assertEquals(true, document.get("started"))
            // Both timers open: the host's own, and the joined device's as a relay of the same run.
            val opened = List(2) { shadowOf(host).nextStartedActivity }
            assertEquals(List(2) { FlyingActivity::class.java.name }, opened.map { it.component!!.className })
            assertEquals(listOf(true, false), opened.map { it.getBooleanExtra("isRelay", false) })
            assertEquals(List(2) { host.session().id() }, opened.map { it.getStringExtra("sessionID") })
        } finally {
            timeServer.close()
        }
    }
}
