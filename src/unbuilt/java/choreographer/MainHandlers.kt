/*
 * Builds a main-looper Handler that skips sync barriers where the platform allows it, through
 * reflection. The object's init block passes such a handler to f_2 and turns any failure into
 * null. createHandler is the extension it uses.
 */
package choreographer

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import choreographer.f_2
import choreographer.g_2

object MainHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // runCatching turns any exception, including reflection errors, into a null result.
        val mainDispatcher: g_2? =
            runCatching { f_2(Looper.getMainLooper().createHandler()) }
                .getOrNull()
    }
}

/**
 * Creates an asynchronous [Handler] for this looper, falling back to a plain one
 * when the hidden constructor is missing.
 */
fun Looper.createHandler(): Handler {
    // On API 28 and above the static createAsync factory is called through reflection.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        method.invoke(null, this) as Handler
    } else {
        val ctor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Returns from the whole function with a plain, synchronous handler.
            return Handler(this)
        }
        ctor.newInstance(this, null, true)
    }
}
