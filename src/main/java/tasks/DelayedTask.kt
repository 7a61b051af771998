package tasks

import camera.CameraActivity

/** Posted by [CameraActivity.scheduleDelayed]: executes the task unless the activity is gone. */
class DelayedTask(private val activity: CameraActivity, private val task: CancelableTask) : Runnable {
    override fun run() {
        if (!activity.destroyed) task.execute()
    }
}
