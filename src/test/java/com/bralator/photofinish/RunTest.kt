/*
 * Drives the run screen under Robolectric. Each test opens BasicAndAdvancedModeActivity through
 * open(), which fills the shared session settings before the activity is built. It then feeds the
 * screen camera scenes through Track and reads back the status text, the detection list and the
 * session file written to the app's files folder. Split times are checked against a start taken
 * right after the thumb touch, so the thumb start must come before any crossing. Screens.texts is
 * called between steps to run the main looper, so posted UI work has happened before each
 * assertion.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.firebase.FirebaseHolder
import app.settings.AthleteSettings
import app.settings.SessionConfigurationHolder
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.AthletePause
import com.bralator.photofinish.service.SessionData
import com.bralator.photofinish.view.ongoingsession.BasicAndAdvancedModeActivity
import com.bralator.photofinish.view.ongoingsession.CameraView
import com.google.gson.Gson
import oblanex.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** The run screen: the finish detection on camera frames, its hints, a deleted detection, a camera error. */
@RunWith(RobolectricTestRunner::class)
class RunTest {
    /**
     * A fresh application for each test; savedSession() reads the session JSON files from its
     * files folder.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var run: BasicAndAdvancedModeActivity

    /**
     * Hands one scene function, built here by Frame.scene, to Track for the current screen.
     */
    private fun show(scene: (Int, Int) -> Int) = Track.show(run, scene)

    private fun status() = run.findViewById<TextView>(R.id.statusText).text.toString()

    @Before
    fun openRun() = open()

    /** Opens the run screen for [athletes], in their order, with the camera seeing an empty track. */
    private fun open(vararg athletes: Athlete) {
        Screens.onboarded()
        Track.ready()
        // These settings are written before the activity is built, so the screen starts with a
        // thumb start, one timing per run and the session name that savedSession() looks for.
        // Clearing first keeps athletes from an earlier open() out of the list.
        SessionConfigurationHolder.settings.apply {
            startType = AthleteSettings.StartType.THUMB
            numberOfTimingsPerRun = 1
            sessionName = "Finish line"
            athletePauses.clear()
            athletePauses += athletes.map { AthletePause(it, null) }
        }
        // setup() takes the activity through create, start and resume before it is returned.
        run = Robolectric.buildActivity(BasicAndAdvancedModeActivity::class.java).setup().get()
        Screens.texts(run)
        Track.watch(run)
    }

    private fun startByThumb(): Long {
        val now = SystemClock.uptimeMillis()
        // Only an ACTION_DOWN at (1, 1) is sent, with equal down and event times; no ACTION_UP
        // follows.
        run.findViewById<View>(R.id.thumbButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Read after the touch is dispatched, on the elapsed-realtime clock in nanoseconds, which
        // runnerCrosses() subtracts from.
        return SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Parses every file whose name starts with "s-". singleOrNull gives null both when no session
     * has this info and when more than one has, so a later !! fails in either case.
     */
    private fun savedSession(): SessionData? = app.filesDir.listFiles()!!.filter { it.name.startsWith("s-") }
        .map { Gson().fromJson(it.readText(), SessionData::class.java) }.singleOrNull { it.info == "Finish line" }

    /** A runner crosses the line, [wait] frames after the start; the split as it should be timed. */
    private fun runnerCrosses(wait: Int = 0): Long {
        val start = startByThumb()
        repeat(wait) { show(Frame.scene(null)) }
        // Nanoseconds to whole milliseconds, truncated: a start at 1_000_000_000 ns and a crossing
        // at 1_250_400_000 ns give 250 ms.
        return (Track.runnerCrosses(run) - start) / 1_000_000
    }

    @Test
    fun aRunnerCrossingTheLineGivesOneDetectionAtTheInterpolatedTime() {
        // The expected value is truncated to whole milliseconds, so the stored split is compared
        // with a delta of 1 ms.
        val expected = runnerCrosses()
        Screens.texts(run)
        assertEquals(run.getString(R.string.statusCrossingLeft), status())
        val split = savedSession()!!.runs.single().splits.single()
        assertEquals(expected.toDouble(), split.time.toDouble(), 1.0)
        // One crossing must give exactly one detection.
        assertEquals(1, run.detections.size)

        // The runner jogs on the left half for a while (a hint stays at least 1.5 s), then leaves:
        // the track is empty again, and the detection is ready for the next runner.
        repeat(110) { show(Frame.scene(if (it % 2 == 0) 8 else 18)) }
        // A single empty frame after the runner leaves is enough to bring back the no-object
        // status.
        show(Frame.scene(null))
        Screens.texts(run)
        assertEquals(run.getString(R.string.statusNoObject), status())
    }

    @Test
    fun theBasicScreenShowsNoSeriesControls() {
        assertTrue(listOf(R.id.collapseButton, R.id.buttonPauseInfo).none { run.findViewById<View>(it).isShown })
    }

    @Test
    fun aMovingPhoneIsReported() {
        val gyroscope = app.getSystemService(SensorManager::class.java).getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        repeat(8) {
            // Eight readings of 2 rad/s about the x axis, each stamped with the current
            // elapsed-realtime clock, go straight into the activity's sensor listener.
            run.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(floatArrayOf(2f, 0f, 0f))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
        }
        show(Frame.scene(null))
        Screens.texts(run)
        assertEquals(run.getString(R.string.statusPhoneNotStill), status())
    }

    @Test
    fun aDetectionDeletedInTheRunLeavesTheSession() {
        runnerCrosses()
        Screens.texts(run)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // Screens.texts runs the looper first.
        val row = run.findViewById<RecyclerView>(R.id.athleteList).findViewHolderForAdapterPosition(0)!!.itemView
        // Clicking the row shows its detection list; the looper must run before that list has
        // children.
        row.performClick()
        Screens.texts(run)
        val detections = row.findViewById<ListView>(R.id.detectionList)
        // Clicks the first detection, which opens the dialog whose delete button is pressed next.
        detections.performItemClick(detections.getChildAt(0), 0, 0)
        Screens.texts(run)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonDelete).performClick()
        Screens.texts(run)
        assertEquals(0, run.detections.size)
        // The session file stays, so savedSession() still finds it, but it has no run left once
        // the only detection is gone.
        assertTrue(savedSession()!!.runs.isEmpty())
    }

    @Test
    fun aDeletedDetectionsNumberIsNotGivenAgain() {
        // Reopens the screen with two athletes in this order, replacing the screen opened by
        // @Before.
        open(Athlete("Ann", 1, "a"), Athlete("Ben", 2, "b"))
        fun row(index: Int): View {
            Screens.texts(run)
            return run.findViewById<RecyclerView>(R.id.athleteList).findViewHolderForAdapterPosition(index)!!.itemView
        }
        // Each row text is the athlete's number and name, then two spaces and the formatted time
        // once one is assigned, as the assertions below show.
        fun rowTexts() = (0..1).map { row(it).findViewById<TextView>(R.id.textAthleteTimes).text.toString() }
        fun deleteFirstDetection(index: Int) {
            val row = row(index)
            row.performClick()
            Screens.texts(run)
            val detections = row.findViewById<ListView>(R.id.detectionList)
            detections.performItemClick(detections.getChildAt(0), 0, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonDelete).performClick()
            Screens.texts(run)
        }
        // Three empty frames let the runner leave the line before the next crossing.
        fun leave() = repeat(3) { show(Frame.scene(null)) }

        // Trace: the first crossing goes to Ann and the second, three frames after its start, to
        // Ben. Deleting Ann's detection frees her, so the third crossing must go to Ann and each
        // athlete ends with one split.
        runnerCrosses()
        leave()
        runnerCrosses(3)
        leave()
        deleteFirstDetection(0)
        runnerCrosses(6)
        // associate keys the runs by name, and single() demands one split per run, so a second
        // split for Ann fails here.
        val splits = savedSession()!!.runs.associate { it.name to it.splits.single().time }
        assertEquals(listOf("1 Ann  " + FirebaseHolder.formatTime(splits["Ann"]), "2 Ben  " + FirebaseHolder.formatTime(splits["Ben"])), rowTexts())

        // Deleting Ann's detection again leaves her row without a time and her run out of the
        // session, while Ben's split is unchanged.
        deleteFirstDetection(0)
        assertEquals(listOf("1 Ann", "2 Ben  " + FirebaseHolder.formatTime(splits["Ben"])), rowTexts())
        assertEquals(mapOf("Ben" to splits["Ben"]), savedSession()!!.runs.associate { it.name to it.splits.single().time })
    }

    @Test
    fun withTheFrontCameraChosenTheRunUsesTheCameraFacingTheUserOrThePhonesOnlyCamera() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Both cameras get the same single 640x480 output size; ids "0" and "1" are the two
        // cameras Screens.onboarded adds when none exist.
        val sizes = StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build()
        for ((id, facing) in mapOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK))
            shadowOf(cameras.getCameraCharacteristics(id)).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes)
            }
        // AppSettings is shared by every test in the process, so the flag is reset in finally even
        // when an assertion fails.
        AppSettings.useFrontCamera = true
        try {
            // Each call builds a new screen, reports its surface as ready at 640x480, and then
            // reads the camera id the screen chose and whether it treats it as front-facing.
            fun camera(): Pair<String?, Boolean> {
                val screen = Robolectric.buildActivity(BasicAndAdvancedModeActivity::class.java).setup().get()
                screen.findViewById<CameraView>(R.id.cameraView).texture.surfaceTextureListener!!
                    .onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
                return screen.cameraId to screen.isFrontCamera
            }
            assertEquals("0" to true, camera())
            // A phone whose only camera faces away.
            shadowOf(cameras).removeCamera("0")
            assertEquals("1" to false, camera())
        } finally {
            AppSettings.useFrontCamera = false
        }
    }

    @Test
    fun aCameraThatCannotBeOpenedShowsTheError() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Camera "0" gets a 640x480 output size before the surface is reported.
        shadowOf(cameras.getCameraCharacteristics("0")).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).build())
        val texture = run.findViewById<CameraView>(R.id.cameraView).texture
        // The first opening is still pending when the second one asks for the camera.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
        // The error appears in a dialog, and pressing its positive button must close the screen.
        assertTrue(Screens.dialogTexts().contains(run.getString(R.string.could_not_access_camera)))
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.texts(run)
        assertTrue(run.isFinishing)
    }
}
