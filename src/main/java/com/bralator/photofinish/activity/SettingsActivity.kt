/*
 * Builds the settings screen: it sizes two delay sliders to the full screen width, loads stored
 * values from the "Settings" preferences into the sliders, radio groups and switches, and then
 * attaches a listener object to each one. The radio groups and switches get the preferences object
 * directly. The slider bounds are written back only in onStop, and they come from the four delay
 * fields. Those fields are never loaded from the preferences here. What gets saved is whatever the
 * slider listeners, which receive this activity, leave in them.
 */
package com.bralator.photofinish.activity

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.bralator.photofinish.R
import com.bralator.photofinish.various.SliderView
import common.DelayKnobListener
import sliders.IntervalKnobListener
import androidx.appcompat.app.AppCompatActivity as AppBaseActivity
import ui.BeepSwitchListener
import ui.DetectionModeListener
import ui.FrontCameraSwitchListener
import ui.GunshotSwitchListener
import ui.ImageQualityListener

class SettingsActivity : AppBaseActivity() {

    /**
     * Interval bounds in milliseconds that onStop stores. They start at the same defaults used
     * when reading the preferences, 3000 and 7000.
     */
    var minDelay = 3000L
    var maxDelay = 7000L

    /**
     * On-your-marks bounds in milliseconds, saved by onStop. Their defaults, 6000 and 8500, match
     * the read defaults below.
     */
    var minDelayOnYourMarks = 6000L
    var maxDelayOnYourMarks = 8500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val textInterval = findViewById<TextView>(R.id.text_interval)

        val sliderView = findViewById<SliderView>(R.id.slider)
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Width in pixels, taken from the default display.
        val screenWidth = size.x
        val bitmap: Bitmap = BitmapFactory.decodeResource(
            this.resources,
            R.drawable.knob
        )
        val newBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap,  5,  5, true);
        val params = sliderView.layoutParams
        params.width = screenWidth
        // The slider spans the whole screen width and is twice as tall as the unscaled knob image.
        params.height = bitmap.height * 2
        sliderView.layoutParams = params

        val prefs: SharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE) ?: return

        // These keys must match the ones written in onStop. With nothing stored, the slider opens
        // at 3000..7000 ms.
        val savedMinDelay = prefs.getLong("Options - minDelay", 3000L)
        val savedMaxDelay = prefs.getLong("Options - maxDelay", 7000L)

        sliderView.minValue = savedMinDelay
        sliderView.maxValue = savedMaxDelay
        sliderView.setOnKnobValuesChangedListener(IntervalKnobListener(this, textInterval))

        //Knob on your marks
        val onYourMarksSlider = findViewById<SliderView>(R.id.sliderOnYourMarks)
        // This is the same params object as the first slider, so both sliders share its width and
        // height.
        onYourMarksSlider.layoutParams = params
        val textIntervalOnYourMarks = findViewById<TextView>(R.id.text_interval_on_your_marks)

        val savedMinDelayOnYourMarks = prefs.getLong("Options - minDelayOnYourMarks", 6000L)
        val savedMaxDelayOnYourMarks = prefs.getLong("Options - maxDelayOnYourMarks", 8500L)
        onYourMarksSlider.minValue = savedMinDelayOnYourMarks
        onYourMarksSlider.maxValue = savedMaxDelayOnYourMarks
        onYourMarksSlider.setOnKnobValuesChangedListener(DelayKnobListener(
            this,
            textIntervalOnYourMarks,
            8
        ))

        //radio buttons for image quality
        val imageQualityRadioGroup = findViewById<View>(R.id.imagequalitygroup) as RadioGroup
        val radioButtonLow = findViewById<View>(R.id.radioButtonLow) as RadioButton
        val radioButtonMedium = findViewById<View>(R.id.radioButtonMedium) as RadioButton
        val radioButtonHigh = findViewById<View>(R.id.radioButtonHigh) as RadioButton

        // The default 2 matches no branch, and neither does any value other than 0 or 1. In those
        // cases the group keeps the selection defined in the layout.
        when (prefs.getLong("Options - imageQuality", 2L)) {
            0L -> imageQualityRadioGroup.check(radioButtonLow.id)
            1L -> imageQualityRadioGroup.check(radioButtonHigh.id)
        }

        // The listener is attached after the initial check() call. RadioGroup.check notifies a
        // listener that is already set, and doing it in this order keeps the value just loaded
        // from being written straight back.
        imageQualityRadioGroup.setOnCheckedChangeListener(
            ImageQualityListener(
                radioButtonLow,
                prefs,
                radioButtonHigh
            )
        )
        val detectionModeRadioGroup = findViewById<View>(R.id.modeGroup) as RadioGroup

        val modeTrackAndField = findViewById<View>(R.id.modeTrackAndField) as RadioButton
        val modeBike = findViewById<View>(R.id.modeBike) as RadioButton

        // 0 selects track and field and 1 selects bike. With nothing stored, track and field is
        // used.
        when (prefs.getLong("Options - detectionMode", 0L)) {
            0L -> detectionModeRadioGroup.check(modeTrackAndField.id)
            1L -> detectionModeRadioGroup.check(modeBike.id)
        }

        detectionModeRadioGroup.setOnCheckedChangeListener(
            DetectionModeListener(
                modeTrackAndField,
                prefs,
                modeBike
            )
        )

        //turn beep on (true) /  off (false)
        val beepSwitch = findViewById<View>(R.id.switchBeep) as Switch
        // The beep and error-beep switches use the same listener class. The second argument, 0
        // here and 1 there, is the only thing that tells them apart.
        beepSwitch.isChecked = prefs.getBoolean("Beep", true)
        beepSwitch.setOnCheckedChangeListener(
            BeepSwitchListener(
                prefs,
                0
            )
        )

        val gunShotInsteadOfBeepSwitch = findViewById<View>(R.id.switchGunshotInsteadOfBeep) as Switch
        // Off unless it was stored as on. As with the radio groups, the listener is attached only
        // after the stored state has been applied.
        gunShotInsteadOfBeepSwitch.isChecked = prefs.getBoolean("use_gunshot_instead_of_beep", false)
        gunShotInsteadOfBeepSwitch.setOnCheckedChangeListener(
            GunshotSwitchListener(
                prefs
            )
        )

        val errorBeepSwitch = findViewById<View>(R.id.switchErrorBeep) as Switch
        errorBeepSwitch.isChecked = prefs.getBoolean("ErrorBeep", true)
        errorBeepSwitch.setOnCheckedChangeListener(
            BeepSwitchListener(
                prefs,
                1
            )
        )

        val frontCameraSwitch = findViewById<View>(R.id.switchFrontCamera) as Switch
        // Off by default. The camera service manager is passed to the listener along with the
        // preferences.
        frontCameraSwitch.isChecked = prefs.getBoolean("FrontCamera", false)
        val manager = getSystemService(CAMERA_SERVICE) as CameraManager
        frontCameraSwitch.setOnCheckedChangeListener(
            FrontCameraSwitchListener(
                manager,
                prefs
            )
        )
    }

    /**
     * Only the four slider bounds are saved here. Every other option goes to the preferences
     * through its own listener.
     */
    override fun onStop() { // save options in prefs
        super.onStop()

        val prefs: SharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE) ?: return

        val editor = prefs.edit()

        editor.putLong("Options - minDelay", minDelay)
        editor.putLong("Options - maxDelay", maxDelay)

        editor.putLong("Options - minDelayOnYourMarks", minDelayOnYourMarks)
        editor.putLong("Options - maxDelayOnYourMarks", maxDelayOnYourMarks)

        // commit() writes synchronously on this thread, and its boolean result is ignored.
        editor.commit()
    }
}
