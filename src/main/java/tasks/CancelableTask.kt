package tasks

import util.CancellableTask

/** A task without a value, run by [execute] (a delayed run, a listener) unless cancelled. */
class CancelableTask(callback: (Unit) -> Any?) : CancellableTask<Unit>(callback) {
    /** Runs first when the task executes; it cancels a partner task. */
    var onExecute: (() -> Unit)? = null

    /** Executes the task from elsewhere. */
    var wrapper: (() -> Unit)? = null

    fun execute() {
        if (cancelled) return
        onExecute?.invoke()
        complete(Unit)
    }
}
