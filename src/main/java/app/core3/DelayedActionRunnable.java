package app.core3;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 1 (failed) runs errorCallback. Mode 0 (already copied) and any other value run
 * successCallback.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int mode;
    public final HistoryTransferTask owner;

    public DelayedActionRunnable(HistoryTransferTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.mode;
        HistoryTransferTask injected = this.owner;
        switch (i) {
            case 1:
                Intrinsics.checkNotNullParameter(injected, "this$0");
                injected.errorCallback.invoke();
                break;
            case 0:
                Intrinsics.checkNotNullParameter(injected, "this$0");
                injected.successCallback.invoke();
                break;
            default:
                Intrinsics.checkNotNullParameter(injected, "this$0");
                injected.successCallback.invoke();
        }

    }


}
