package ui

import android.content.SharedPreferences
import android.hardware.camera2.CameraManager
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

/** The old settings' image quality: 0 low, 1 high, 2 medium. */
class ImageQualityListener(private val low: RadioButton, private val prefs: SharedPreferences, private val high: RadioButton) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val quality = when (checkedId) {
            low.id -> 0L
            high.id -> 1L
            else -> 2L
        }
        prefs.edit().putLong("Options - imageQuality", quality).apply()
    }
}

/** The old settings' detection mode: 0 track and field, 1 bike. */
class DetectionModeListener(private val trackAndField: RadioButton, private val prefs: SharedPreferences, private val bike: RadioButton) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == trackAndField.id || checkedId == bike.id) {
            prefs.edit().putLong("Options - detectionMode", if (checkedId == bike.id) 1L else 0L).apply()
        }
    }
}

/** The start beep (kind 0) or the error beep (kind 1) on or off. */
class BeepSwitchListener(private val prefs: SharedPreferences, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        prefs.edit().putBoolean(if (kind == 0) "Beep" else "ErrorBeep", checked).apply()
    }
}

class GunshotSwitchListener(private val prefs: SharedPreferences) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        prefs.edit().putBoolean("use_gunshot_instead_of_beep", checked).apply()
    }
}

/** The front camera, which a phone with one camera does not have: the switch then stays off. */
class FrontCameraSwitchListener(private val manager: CameraManager, private val prefs: SharedPreferences) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (checked && manager.cameraIdList.size < 2) {
            button.isChecked = false
            return
        }
        prefs.edit().putBoolean("FrontCamera", checked).apply()
    }
}
