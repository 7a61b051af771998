/*
 * A Runnable that, when run, calls one of its HistoryTransferTask's two callbacks, chosen by the
 * mode fixed at construction.
 */
package app.core3;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 1 (failed) runs errorCallback. Mode 0 (already copied) and any other value run
 * successCallback.
 */
public final class TransferResultRunnable implements Runnable {
    public final int mode;
    public final HistoryTransferTask owner;

    public TransferResultRunnable(HistoryTransferTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The mode is final, so every run of one instance takes the same branch.
        HistoryTransferTask task = this.owner;
        switch (this.mode) {
            case 1:
                // If the task is null, this check throws before any callback runs. The same check
                // repeats in each branch.
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.errorCallback.invoke();
                break;
            case 0:
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.successCallback.invoke();
                break;
            default:
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.successCallback.invoke();
        }

    }


}
