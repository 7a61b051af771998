/*
 * Handles a dialog button for the configuration activity, with the behaviour fixed at construction
 * by mode. The button index passed to onClick is ignored, so a given instance does the same thing
 * whichever button it is attached to.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.databinding.ConfigurationBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 hides the fragment container and then pops the activity's back stack. Mode 1 applies
 * the dialog choice as false; any other mode applies it as true.
 */
public final class ConfigurationDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Set once in the constructor; only 0 and 1 have their own cases.
     */
    public final int mode;
    public final ConfigurationActivity activity;

    public ConfigurationDialogClickListener(ConfigurationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // binding must be set before a mode-0 click; a null binding throws an
                // uninitialised-property exception.
                ConfigurationBinding configurationBinding = this.activity.binding;
                if (configurationBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The container is hidden before the pop is requested, so it does not stay visible
                // after its fragment is gone.
                configurationBinding.fragmentContainer.setVisibility(View.GONE);
                this.activity.getSupportFragmentManager().popBackStack();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // This boolean is the only difference between mode 1 and the default case.
                ConfigurationActivity.applyDialogChoice(this.activity, false);
                break;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                ConfigurationActivity.applyDialogChoice(this.activity, true);
                break;
        }
    }
}
