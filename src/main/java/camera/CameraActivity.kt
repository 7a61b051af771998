package camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.b_2
import androidx.lifecycle.k_2
import bd.f_2
import bd.r_2
import com.google.firebase.firestore.FirebaseFirestore
import f.d_2
import logging.Logger
import scheduling.DelayScheduler
import wc.h1_2
import wc.y1
import tasks.CancelableTask
import tasks.DelayUtils
import tasks.DelayedTask
import oblanex.AppSettings
import java.util.HashMap
import java.util.LinkedList

abstract class CameraActivity : d_2(), DelayScheduler {

    companion object {
        private const val DEFAULT_INDEX = 0
        const val SENSOR_TIMESTAMP_SOURCE_UNKNOWN = 0
        const val SENSOR_TIMESTAMP_SOURCE_REALTIME = 1

        /**
         * Runs [callback] unless [view] is currently marked, then marks it and
         * schedules a [ResetAction] for it after 600 ms.
         */
        fun CameraActivity.runOnceForView(view: View, callback: () -> Unit) {
            // Skips callback while the view is marked; the mark is set only after callback
            // returns, so a throwing callback leaves it unmarked.
            if (pendingViews.containsKey(view) && pendingViews[view] == true)
                return
            callback()

            pendingViews[view] = true
            ResetAction(this, view).also {
                DelayUtils.postDelayed(
                    600L, it
                )
            }
        }
    }

    val scope = f_2(y1(null).z0(r_2.a))
    var destroyed = false
    val firestore = FirebaseFirestore.b()
    val pendingViews = HashMap<View, Boolean>()
    private val schedulingMethods = LinkedList<Pair<Long, () -> Unit>>()

    override fun onDestroy() {
        Logger.debug("handlertyp", "Removing callbacks")
        // The scope's context must hold a job, otherwise this throws before super.onDestroy runs.
        val job = scope.a.e(h1_2.b_2.a)
            ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")
        job.t0(null)
        destroyed = true
        // Only dialogs still showing are dismissed; the set is emptied either way.
        dialogs.apply {
            filter { it.isShowing }
                .forEach { it.dismiss() }
        }.clear()
        super.onDestroy()
    }

    fun cameraTimestampSource() = with(getSystemService(Context.CAMERA_SERVICE) as CameraManager) {
        // Uses index 1 with useSecondCamera, else 0; fewer cameras than that index makes this
        // throw.
        return@with getCameraCharacteristics(
            if (AppSettings.useSecondCamera) cameraIdList[DEFAULT_INDEX + 1] else cameraIdList[DEFAULT_INDEX]
        ).let {
            // Any other source, including a missing value, is reported as unknown (0).
            return@let if (it.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE) == SENSOR_TIMESTAMP_SOURCE_REALTIME) SENSOR_TIMESTAMP_SOURCE_REALTIME
            else SENSOR_TIMESTAMP_SOURCE_UNKNOWN
        }
    }

    fun doNothing(v: View) {}
    val dialogs: MutableSet<b_2> = mutableSetOf()

    override val lifecycleOwner: k_2
        get() = this

    override fun scheduleDelayed(delayMillis: Long, callback: () -> Unit): CancelableTask {
        val task = CancelableTask(UnitCallbackAdapter(callback))
        // Posted on the main looper after delayMillis; the caller gets the task wrapped inside.
        val runnable = DelayedTask(1, this, task)
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
        return task
    }
}
