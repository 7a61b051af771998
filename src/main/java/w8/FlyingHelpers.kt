package w8

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralator.photofinish.R
import com.bralator.photofinish.activity.FlyingActivity

/**
 * The flying timer's steps on the UI thread: 0 and 4 a frame backlog (the device is too slow), 1
 * to 3 the countdown that ends the alignment.
 */
class ActivityRunnable(private val activity: FlyingActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0, 4 -> showLowPerformance(activity)
            else -> activity.showStatus((4 - kind).toString())
        }
    }
}

/** The flying timer's other steps: 0 frames dropped, 1 and 2 a countdown beep, 3 the end of the countdown. */
class ActivityTask(private val activity: FlyingActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> showLowPerformance(activity)
            1, 2 -> activity.beep()
            else -> {
                activity.countdownRunning = false
                activity.restoreLayout()
                activity.showStatus(activity.getString(R.string.you_can_start))
            }
        }
    }
}

private fun showLowPerformance(activity: FlyingActivity) {
    activity.lowPerformance = true
    activity.findViewById<View>(R.id.lowPerformanceWarning).visibility = View.VISIBLE
    activity.beep()
}

/** A tap on the preview shows or hides the guide lines that help to align the phone. */
class TextureClickListener(private val activity: FlyingActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val shown = activity.imageViewTopLine.visibility == View.VISIBLE
        activity.imageViewTopLine.visibility = if (shown) View.GONE else View.VISIBLE
        activity.imageViewBottomLine.visibility = activity.imageViewTopLine.visibility
    }
}

/** Detection on or off: switched off, it drops its background; switched on, it starts over with the scene as it is now. */
class DetectionSwitchListener(private val switchText: TextView, private val activity: FlyingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        activity.detectionStart = -1L
        activity.detectionActive = !checked
        switchText.text = activity.getString(if (checked) R.string.detection_active else R.string.detection_not_active)
    }
}

/** While aligning, the sizes of the preview and its line are kept for the layout after alignment. */
class LayoutChangeListener(private val activity: FlyingActivity, private val layout: ConstraintLayout) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (!activity.aligning) return
        val texture = activity.findViewById<View>(R.id.texture)
        activity.textureHeight = texture.height
        activity.textureWidth = texture.width
        activity.lineHeight = activity.imageViewLine.height
    }
}
