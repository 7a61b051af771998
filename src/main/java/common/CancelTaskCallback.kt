package common

import util.CancellableTask

/** Cancels the partner of a task that ran first: a success its timeout, or a timeout its success. */
class CancelTaskCallback(private val partner: CancellableTask<*>) : () -> Unit {
    override fun invoke() {
        partner.cancelled = true
    }
}

