/*
 * Reacts to the session switch. Checking it shows the progress bar, the extra view and the list,
 * resets the activity's started and joined flags, gives the activity a new session code from
 * DelayUtils.randomString(8) and starts the session. Unchecking it hides the same three views and
 * stops the session.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.util.DelayUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigurationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ProgressBar progressBar;
    public final View view;

    public final RecyclerView recyclerView;

    public final ConfigurationActivity activity;

    public ConfigurationCheckedListener(ProgressBar progressBar, View view, RecyclerView recyclerView, ConfigurationActivity activity) {
        this.progressBar = progressBar;
        this.view = view;
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        if (isChecked) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.view.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
            // The flags are cleared and the code replaced before startSession, so that call sees
            // fresh state instead of values left from an earlier session.
            this.activity.started = false;
            this.activity.joined = false;
            this.activity.sessionCode = DelayUtils.randomString(8);
            this.activity.startSession();
            return;
        }
        this.progressBar.setVisibility(View.GONE);
        this.view.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.activity.stopSession();
    }
}
