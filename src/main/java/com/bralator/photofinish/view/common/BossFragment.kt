package com.bralator.photofinish.view.common

import android.view.View
import androidx.fragment.app.Fragment
import app.util.DelayUtils
import camera.CameraActivity
import camera.FragmentViewCleanupAction
import util.Logger

/** Base of the app's fragments: its screen name is logged when shown, and clicks are debounced. */
abstract class BossFragment : Fragment() {
    @JvmField
    val pendingViews = HashMap<View, Boolean>()

    abstract fun getScreenName(): String

    fun requireHostActivity(): CameraActivity = requireActivity() as CameraActivity

    override fun onResume() {
        super.onResume()
        Logger.log("screentyp", getScreenName())
    }

    companion object {
        /** Runs [action] unless [view] was clicked in the last 600 ms. */
        @JvmStatic
        fun handleClick(fragment: BossFragment, view: View, action: () -> Any?) {
            if (fragment.pendingViews[view] == true) return
            action()
            fragment.pendingViews[view] = true
            DelayUtils.runDelayed(600L, FragmentViewCleanupAction(fragment, view))
        }
    }
}
