/*
 * Handles the session id delivered when an install request succeeds. It records the id and the
 * manager's installer in the shared MonitorState. An id of 0 then posts one final status naming
 * the module. Any other id registers an InstallStateListener that follows the session through the
 * same liveData and state.
 */
package app.navigation;

import androidx.lifecycle.o;

import d5.SuccessListener;

import h9.Logger;

import u9.EmptyList;

import a5.StatusFactory;

public final class SessionIdListener<ResultT> implements SuccessListener {
    public final InstallManager installManager;
    public final MonitorState state;
    public final o liveData;
    public final String moduleName;

    @Override
    public final void onSuccess(Object result) {
        // The result must be an Integer; any other type makes this cast throw ClassCastException.
        Integer sessionId = (Integer) result;
        int id = sessionId.intValue();
        this.state.sessionId = id;
        this.state.status = this.installManager.installer;

        if (id == 0) {
            // The status lists only this module and an empty second list, with both long values
            // set to zero.
            this.liveData.i(
                    StatusFactory.create(sessionId, 5, 0, 0L, 0L, Logger.listOf(this.moduleName), EmptyList.INSTANCE)
            );
            // No observer may stay attached once the final status has been emitted
            if (this.liveData.c > 0) {
                throw new IllegalStateException("This DynamicInstallMonitor will not emit any more status updates. You should remove all Observers after null has been emitted.");
            }
        } else {
            // The listener gets the same liveData and state, so later updates reach the observers
            // of this request.
            InstallManager.InstallStateListener installStateListener = new InstallManager.InstallStateListener(this.installManager.context, this.liveData, this.state);
            this.installManager.installer.registerListener(installStateListener);
        }
    }

    public SessionIdListener(InstallManager installManager, MonitorState state, o liveData, String module_name) {
        this.installManager = installManager;
        this.state = state;
        this.liveData = liveData;
        this.moduleName = module_name;
    }
}
