/*
 * Abstract activity base that ties shared state to the activity's lifetime: a main-thread
 * coroutine scope, a Firestore instance, the set of open dialogs and the per-view marks used to
 * ignore repeated taps. onDestroy cancels the scope, sets destroyed and dismisses any dialogs
 * still showing. The companion picks a camera by lens facing, and cameraTimestampSource reads that
 * camera's sensor clock. scheduleDelayed posts callbacks to the main looper and hands back the
 * wrapping task.
 */
package camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.firestore.FirebaseFirestore
import util.Logger
import scheduling.DelayScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import tasks.CancelableTask
import app.util.DelayUtils
import tasks.DelayedTask
import oblanex.AppSettings
import java.util.HashMap
import java.util.LinkedList

abstract class CameraActivity : AppCompatActivity(), DelayScheduler {

    companion object {
        private const val DEFAULT_INDEX = 0
        const val SENSOR_TIMESTAMP_SOURCE_UNKNOWN = 0
        const val SENSOR_TIMESTAMP_SOURCE_REALTIME = 1

        /**
         * The camera facing the user when [front] is set, else the one facing away; a phone
         * without such a camera uses the first in its list.
         */
        @JvmStatic
        fun cameraId(manager: CameraManager, front: Boolean): String = manager.cameraIdList.firstOrNull {
            // A camera that reports no facing gives null here, which never equals either constant,
            // so it is skipped.
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        } ?: manager.cameraIdList[DEFAULT_INDEX]

        /**
         * Runs [callback] unless [view] is currently marked, then marks it and
         * schedules a [ViewCleanupAction] for it after 600 ms.
         */
        @JvmStatic
        fun runOnceForView(activity: CameraActivity, view: View, callback: () -> Any?) {
            // Only an entry set to true blocks the call; a view with no entry or with false runs
            // the callback.
            if (activity.pendingViews.containsKey(view) && activity.pendingViews[view] == true)
                return
            // The mark is set only after the callback returns, so a callback that throws leaves
            // the view unmarked.
            callback()

            activity.pendingViews[view] = true
            ViewCleanupAction(activity, view).also {
                DelayUtils.runDelayed(
                    600L, it
                )
            }
        }
    }

    /**
     * SupervisorJob keeps a failed child from cancelling its siblings; Dispatchers.Main runs every
     * launch on the UI thread.
     */
    val scope = CoroutineScope(SupervisorJob().plus(Dispatchers.Main))
    var destroyed = false
    val firestore = FirebaseFirestore.getInstance()
    /**
     * Keyed by View equality, and read and written by runOnceForView.
     */
    @JvmField
    val pendingViews = HashMap<View, Boolean>()
    private val schedulingMethods = LinkedList<Pair<Long, () -> Unit>>()

    override fun onDestroy() {
        Logger.debug("handlertyp", "Removing callbacks")
        // Cancelling first stops pending coroutines before dialogs are torn down and the activity
        // is destroyed.
        scope.cancel()
        destroyed = true
        // Only dialogs still showing are dismissed, then the whole set is emptied, closed ones
        // included.
        dialogs.apply {
            filter { it.isShowing }
                .forEach { it.dismiss() }
        }.clear()
        super.onDestroy()
    }

    /**
     * Yields 1 only when the chosen camera reports a realtime source; any other value yields 0.
     */
    fun cameraTimestampSource() = with(getSystemService(Context.CAMERA_SERVICE) as CameraManager) {
        // The camera facing the way useFrontCamera asks, as cameraId chooses it.
        return@with getCameraCharacteristics(cameraId(this, AppSettings.useFrontCamera)).let {
            // A reported value of 0, or null when the key is absent, falls to the unknown branch.
            return@let if (it.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE) == SENSOR_TIMESTAMP_SOURCE_REALTIME) SENSOR_TIMESTAMP_SOURCE_REALTIME
            else SENSOR_TIMESTAMP_SOURCE_UNKNOWN
        }
    }

    fun doNothing(v: View) {}
    val dialogs: MutableSet<AlertDialog> = mutableSetOf()

    /**
     * The activity serves as its own lifecycle owner.
     */
    override val lifecycleOwner: LifecycleOwner
        get() = this

    /**
     * Each call builds a new main-looper Handler, so the callback runs on the UI thread whatever
     * thread calls this.
     */
    override fun scheduleDelayed(delayMillis: Long, callback: () -> Any?): CancelableTask {
        val task = CancelableTask(UnitCallbackAdapter(callback))
        val runnable = DelayedTask(this, task)
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
        return task
    }
}
