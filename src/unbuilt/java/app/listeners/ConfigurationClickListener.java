package app.listeners;

import android.view.View;

import com.bralator.photofinish.R;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.core3.AccessManager;
import fa.h_2;

/**
 * Mode 0 closes the activity. Any other mode shows the pro-only message for multi and turns the
 * multi switch back off.
 */
public final class ConfigurationClickListener implements View.OnClickListener {
    public final int mode;
    public final ConfigurationActivity activity;

    public ConfigurationClickListener(ConfigurationActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int i = ConfigurationActivity.classMarker;
                h_2.f(this.activity, "this$0");
                this.activity.finish();
                return;
            default:
                int i2 = ConfigurationActivity.classMarker;
                h_2.f(this.activity, "this$0");
                AccessManager.INSTANCE.showMessage(this.activity, this.activity.getString(R.string.you_need_pro_for_multi));
                // Turning the switch off after the message keeps it from showing a mode that was
                // refused.
                this.activity.getMultiSwitch().setChecked(false);
                return;
        }
    }
}
