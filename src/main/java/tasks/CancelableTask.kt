package tasks

import util.CancellableTask

/** A task without a value, run by [execute] (a delayed run, a listener) unless cancelled. */
class CancelableTask(callback: (Unit) -> Any?) : CancellableTask<Unit>(callback) {
    fun execute() {
        complete(Unit)
    }
}
