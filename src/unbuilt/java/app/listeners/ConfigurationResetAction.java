package app.listeners;

import android.view.View;

import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.databinding.ConfigurationBinding;
import ea.a_2;
import fa.h_2;
import fa.i_2;
import t9.n_2;

/**
 * Zero-argument callback. It hides the fragment container, calls p().Q() on the activity, then
 * refreshes the activity.
 */
public final class ConfigurationResetAction extends i_2 implements a_2 {

    public final ConfigurationActivity activity;

    public ConfigurationResetAction(ConfigurationActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object e() {
        ConfigurationBinding configurationBinding = this.activity.binding;
        if (configurationBinding == null) {
            h_2.l("binding");
            throw null;
        }
        configurationBinding.fragmentContainer.setVisibility(View.GONE);
        this.activity.p().Q();
        // refresh runs last, after the container is hidden.
        this.activity.refresh();
        return n_2.a;
    }
}
