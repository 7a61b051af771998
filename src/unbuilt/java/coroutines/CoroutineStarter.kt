package coroutines

import kotlin.coroutines.Continuation
import w9.f_2
import y9.c_2

/**
 * Continuation that starts [block] with [receiver] on its first resumption and
 * returns the resumed result on the second one.
 */
class CoroutineStarter<TReceiver : Any?>(
    completion: Continuation<Any?>,
    context: f_2,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: TReceiver
) : c_2(completion, context) {
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // label moves 0 to 1 to 2; any third resumption throws.
        return when (label) {
            0 -> {
                label = 1
                // Rethrows a failure delivered on the first resumption, so block never starts.
                result.getOrThrow()
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
