package scheduling

import androidx.lifecycle.LifecycleOwner
import tasks.CancelableTask

/** Runs callbacks after a delay on the main thread, for as long as its owner lives. */
interface DelayScheduler {
    val lifecycleOwner: LifecycleOwner

    fun scheduleDelayed(delayMillis: Long, callback: () -> Any?): CancelableTask
}
