/*
 * Deletes a named session configuration in two places when a dialog button is pressed. It removes
 * the entry from the on-screen list shown by the activity's adapter and from the stored list in
 * SessionConfigStore, which is then saved with the activity as context. The displayed list is
 * searched first so the removed row's position can be passed to notifyItemRemoved. The dialog is
 * dismissed once the displayed list becomes empty.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bralator.photofinish.service.SessionConfigData;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core3.ConfigurationNameFilter;
import app.core3.PredicateDispatcher;
import app.core3.SessionConfigStore;
import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigDeleteListener implements DialogInterface.OnClickListener {

    public final List sessionConfigs;
    public final ConfigurationActivity activity;
    public final String configName;
    public final AlertDialog dialog;

    public SessionConfigDeleteListener(List sessionConfigs, ConfigurationActivity activity, String configName, AlertDialog dialog) {
        this.sessionConfigs = sessionConfigs;
        this.activity = activity;
        this.configName = configName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        List sessionConfigs = this.sessionConfigs;
        Intrinsics.checkNotNullParameter(sessionConfigs, "$sessionConfigs");
        ConfigurationActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String configName = this.configName;
        Intrinsics.checkNotNullParameter(configName, "$sessionConfigName");
        Iterator it = sessionConfigs.iterator();
        // The loop leaves index at the position of the first config with this name, or sets it to
        // -1 when none matches. For example, names A, B, C with configName B give 1.
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(((SessionConfigData) it.next()).getConfigurationName(), configName)) {
                break;
            }
            index++;
        }
        sessionConfigs.remove(index);
        // sessionConfigurationListAdapter must be initialised before this click; a null value
        // throws an uninitialised-property exception.
        RecyclerView.Adapter adapter = activity.sessionConfigurationListAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionConfigurationListAdapter");
            throw null;
        }
        // Notifying with the same index that was removed keeps the adapter's rows aligned with the
        // list.
        adapter.notifyItemRemoved(index);
        ArrayList storedConfigs = SessionConfigStore.sessionConfigs;
        ConfigurationNameFilter nameFilter = new ConfigurationNameFilter(configName);
        // The stored list is filtered through a PredicateDispatcher wrapping a
        // ConfigurationNameFilter for this name. removeIf drops every stored entry the predicate
        // accepts, not only the first.
        storedConfigs.removeIf(new PredicateDispatcher(7, nameFilter));
        // Saving after the removal persists the shortened stored list.
        SessionConfigStore.save(activity);
        // While configurations remain the dialog stays open, so several can be deleted in turn.
        if (sessionConfigs.isEmpty()) {
            this.dialog.dismiss();
        }
    }
}
