package app.databinding

import android.app.Activity
import android.view.View
import android.widget.VideoView
import com.bralator.photofinish.R
import com.google.android.material.appbar.MaterialToolbar

/** The views of the configuration screen that its listeners reach. */
class ConfigurationBinding(activity: Activity) {
    /** Where the athlete chooser and the calibration open over the screen. */
    @JvmField val fragmentContainer: View = activity.findViewById(R.id.fragmentContainer)
    @JvmField val topAppBar: MaterialToolbar = activity.findViewById(R.id.topAppBar)
    @JvmField val videoView: VideoView = activity.findViewById(R.id.videoView)
}
