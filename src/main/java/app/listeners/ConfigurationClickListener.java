/*
 * Runs one of two click actions on the configuration activity, chosen by mode. Mode 0 finishes the
 * activity. Any other value shows the pro-required message through AccessManager and turns the
 * multi switch back off.
 */
package app.listeners;

import android.view.View;

import com.bralator.photofinish.R;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.core3.AccessManager;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigurationClickListener implements View.OnClickListener {
    public final int mode;
    public final ConfigurationActivity activity;

    public ConfigurationClickListener(ConfigurationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.finish();
                return;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                AccessManager.INSTANCE.showMessage(this.activity, this.activity.getString(R.string.you_need_pro_for_multi));
                // Reverting the switch keeps it from staying on after the message says the feature
                // is not available.
                this.activity.getMultiSwitch().setChecked(false);
                return;
        }
    }
}
