/*
 * Provides a Function0 callback that the configuration activity can run to close the fragment in
 * its container and redraw itself. It returns Unit, so callers get no result.
 */
package app.listeners;

import android.view.View;

import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.databinding.ConfigurationBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Zero-argument callback. It hides the fragment container, pops the activity's back stack, then
 * refreshes the activity.
 */
public final class ConfigurationResetAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final ConfigurationActivity activity;

    public ConfigurationResetAction(ConfigurationActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // Requires binding to be initialised; otherwise an uninitialised-property exception is
        // thrown before anything is hidden.
        ConfigurationBinding configurationBinding = this.activity.binding;
        if (configurationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        configurationBinding.fragmentContainer.setVisibility(View.GONE);
        this.activity.getSupportFragmentManager().popBackStack();
        // refresh is the last step, after the back stack pop has been requested.
        this.activity.refresh();
        return kotlin.Unit.INSTANCE;
    }
}
