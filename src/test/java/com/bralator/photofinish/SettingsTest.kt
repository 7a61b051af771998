/*
 * Follows the general settings end to end. MainActivity's menu opens GeneralSettingsActivity, and
 * the test turns on all five switches and picks the far distance. It then checks that a new
 * settings screen, AppSettings.load and the run screen's capture request all see the stored
 * values.
 */
package com.bralator.photofinish

import android.hardware.camera2.CaptureRequest
import android.widget.CompoundButton
import android.widget.RadioGroup
import com.bralator.photofinish.view.common.GeneralSettingsActivity
import com.bralator.photofinish.view.ongoingsession.BasicAndAdvancedModeActivity
import oblanex.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.DetectionDistances

/** The general settings screen keeps its switches and distance, and the app reads them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Each switch is expected to start off, so one click apiece must leave all five checked.
     */
    private val switches = listOf(R.id.switchFrontCamera, R.id.switchProfessionalMode, R.id.switchSamsungCameraFix,
        R.id.switchAutoSetVolume, R.id.switchSoundOnDetection)

    @Test
    fun changedSettingsAreKeptAndRead() {
        Screens.onboarded()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.topAppBar).menu
            .performIdentifierAction(R.id.action_settings, 0)
        // The intent the menu item started; the settings screen below is built from that same
        // intent.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(GeneralSettingsActivity::class.java.name, opened.component!!.className)

        val screen = Robolectric.buildActivity(GeneralSettingsActivity::class.java, opened).setup().get()
        switches.forEach { screen.findViewById<CompoundButton>(it).performClick() }
        screen.findViewById<RadioGroup>(R.id.detectionDistanceGroup).check(R.id.detectionDistanceFar)
        // The screen is finished first, so the second instance must get its state from storage.
        screen.finish()

        val again = Robolectric.buildActivity(GeneralSettingsActivity::class.java).setup().get()
        assertEquals(List(5) { true }, switches.map { again.findViewById<CompoundButton>(it).isChecked })
        assertEquals(R.id.detectionDistanceFar, again.findViewById<RadioGroup>(R.id.detectionDistanceGroup).checkedRadioButtonId)

        // Set against the stored value first, so a true after load() can only come from storage
        // and not from a value left in memory.
        AppSettings.useFrontCamera = false
        AppSettings.load(RuntimeEnvironment.getApplication())
        assertEquals(listOf(true, true, true, true, true), listOf(AppSettings.useFrontCamera, AppSettings.professionalMode,
            AppSettings.samsungCameraFix, AppSettings.autoSetVolume, AppSettings.playSoundWhenAthleteDetected))
        assertEquals(DetectionDistances.FAR, AppSettings.detectionDistance)

        // The Samsung camera fix keeps the run screen's exposure unlocked when it locks the white balance.
        val run = Robolectric.buildActivity(BasicAndAdvancedModeActivity::class.java).setup().get()
        // openCamera sets previewRequestBuilder from a TEMPLATE_RECORD request, which
        // setAutoExposureLocked then writes into.
        Screens.openCamera(run)
        run.setAutoExposureLocked(true)
        assertEquals(listOf(false, true), listOf(CaptureRequest.CONTROL_AE_LOCK, CaptureRequest.CONTROL_AWB_LOCK).map { run.previewRequestBuilder!!.get(it) })
    }
}
