/*
 * Delivers one stored value to a listener entry's listener when run, so the call can be posted to
 * another thread or queue. The mode is kept, but both switch branches act alike: each checks that
 * the entry is non-null, then invokes its listener with the value.
 */
package app.core3;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackRunnable implements Runnable {

    public final int mode;
    public final ListenerService.ListenerEntry callback;
    public final Object value;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(callback, "$it");
                callback.listener.invoke(value);
                break;
            }

            default: {
                Intrinsics.checkNotNullParameter(callback, "$it");
                callback.listener.invoke(value);
                break;
            }
        }
    }

    public CallbackRunnable(ListenerService.ListenerEntry callback, Object value, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
    }

}
