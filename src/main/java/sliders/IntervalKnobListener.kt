package sliders

import android.widget.TextView
import com.bralator.photofinish.activity.SettingsActivity
import com.bralator.photofinish.various.SliderView

/** The start interval of the old settings: kept in the screen for saving, and shown in seconds. */
class IntervalKnobListener(private val activity: SettingsActivity, private val text: TextView) : SliderView.KnobValuesChangedListener {
    override fun onValuesChanged(minValue: Long, maxValue: Long) {
        activity.minDelay = minValue
        activity.maxDelay = maxValue
        text.text = String.format("%.1f s - %.1f s", minValue / 1000.0, maxValue / 1000.0)
    }
}
