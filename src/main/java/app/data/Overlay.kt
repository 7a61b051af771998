package app.data

import com.bralator.photofinish.view.ongoingsession.SessionActivity
import tasks.CancelableTask
import util.CancellableTask

/**
 * A sound played by the run screen whose onset the audio loop measures: [measureFully] runs
 * once the loop has recorded the whole sound, unless [cancel] was cancelled first.
 */
open class Overlay(
    @JvmField val cancel: CancellableTask<*>,
    @JvmField val measureFully: CancelableTask,
    @JvmField val sound: Any?,
    @JvmField val activity: SessionActivity
)
