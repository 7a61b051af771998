package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import internal.BaseTask;
import tasks.Completer;

/**
 * Reports a failed session to the pack service. The reply is handled by a SessionStateTask bound
 * to the listener; when the call itself fails, the listener fails with its error.
 */
public final class SessionFailedTask extends BaseTask {
    public final AssetPackService manager;
    public final int sessionId;
    public final Completer listener;

    public SessionFailedTask(AssetPackService manager, Completer task, int sessionId, Completer listener) {
        super(task);
        this.manager = manager;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            this.manager.core.client.notifySessionFailed(this.manager.packageName, bundle, AssetPackService.taskSupplier(), new SessionStateTask<>(this.manager, this.listener));
        } catch (RemoteException e) {
            AssetPackService.logger.log("notifySessionFailed", e);
            this.listener.trySetException(new RuntimeException(e));
        }
    }
}
