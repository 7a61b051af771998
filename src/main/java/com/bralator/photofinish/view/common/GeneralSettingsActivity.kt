/*
 * Sets each switch and the distance choice from the stored settings, then attaches listeners that
 * take over any later changes. The close button is also handled by a listener object.
 */
package com.bralator.photofinish.view.common

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.RadioGroup
import camera.CameraActivity
import camera.DetectionDistanceListener
import camera.SettingsSwitchListener
import camera.ViewClickListener
import com.bralator.photofinish.R
import oblanex.AppSettings
import settings.DetectionDistances

/** The general settings: camera, sounds and the detection distance. */
class GeneralSettingsActivity : CameraActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_settings)
        // A switch's position in this list is the kind number its listener gets, from 0 for the
        // front camera to 4 for the detection sound, so reordering changes the kind each switch
        // reports.
        val switches = listOf(
            R.id.switchFrontCamera to AppSettings.useFrontCamera,
            R.id.switchProfessionalMode to AppSettings.professionalMode,
            R.id.switchSamsungCameraFix to AppSettings.samsungCameraFix,
            R.id.switchAutoSetVolume to AppSettings.autoSetVolume,
            R.id.switchSoundOnDetection to AppSettings.playSoundWhenAthleteDetected
        )
        switches.forEachIndexed { kind, (id, checked) ->
            findViewById<CompoundButton>(id).apply {
                // The state is set before the listener is attached, so loading it doesn't trigger
                // the listener.
                isChecked = checked
                setOnCheckedChangeListener(SettingsSwitchListener(this@GeneralSettingsActivity, kind))
            }
        }
        findViewById<RadioGroup>(R.id.detectionDistanceGroup).apply {
            // There is no else branch, so every DetectionDistances value needs its own button
            // here.
            check(when (AppSettings.detectionDistance) {
                DetectionDistances.STANDARD -> R.id.detectionDistanceStandard
                DetectionDistances.MEDIUM -> R.id.detectionDistanceMedium
                DetectionDistances.FAR -> R.id.detectionDistanceFar
            })
            setOnCheckedChangeListener(DetectionDistanceListener(this@GeneralSettingsActivity))
        }
        findViewById<android.view.View>(R.id.buttonClose).setOnClickListener(ViewClickListener(this, 0))
    }
}
