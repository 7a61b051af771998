package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import internal.BaseTask;
import tasks.Completer;

/**
 * Asks the pack service to mark one module of a session as completed. The reply goes to a factory
 * holding the listener, session id, module name and status; when the call itself fails, the
 * listener fails with its error.
 */
public final class ModuleCompletedTask extends BaseTask {
    public final AssetPackService manager;
    public final int sessionId;
    public final String moduleName;
    public final Completer listener;
    public final int status;

    public ModuleCompletedTask(AssetPackService manager, Completer task, int sessionId, String moduleName, Completer listener, int status) {
        super(task);
        this.manager = manager;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.listener = listener;
        this.status = status;
    }

    @Override
    public final void run() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            this.manager.core.client.notifyModuleCompleted(this.manager.packageName, bundle, AssetPackService.taskSupplier(), new ModuleCompletedTaskFactory(this.manager, this.listener, this.sessionId, this.moduleName, this.status));
        } catch (RemoteException e) {
            AssetPackService.logger.log("notifyModuleCompleted", e);
            this.listener.trySetException(new RuntimeException(e));
        }
    }
}
