package common

import android.widget.TextView
import com.bralator.photofinish.activity.SettingsActivity
import com.bralator.photofinish.various.SliderView

/** The "on your marks" delay of the old settings (kind 8): kept in the screen for saving, and shown in seconds. */
class DelayKnobListener(private val activity: SettingsActivity, private val text: TextView, private val kind: Int) :
    SliderView.KnobValuesChangedListener {
    override fun onValuesChanged(minValue: Long, maxValue: Long) {
        activity.minDelayOnYourMarks = minValue
        activity.maxDelayOnYourMarks = maxValue
        text.text = String.format("%.1f s - %.1f s", minValue / 1000.0, maxValue / 1000.0)
    }
}
