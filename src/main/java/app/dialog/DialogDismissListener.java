/*
 * Dismiss listener that casts its untyped target according to a type code and acts on it. Type 0
 * finishes a MainActivity, type 1 moves a FeaturesFragment to its next step, and type 2 tells a
 * ConfigurationActivity's view model that the dialog closed.
 */
package app.dialog;

import android.content.DialogInterface;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.view.onboarding.FeaturesFragment;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationTab;

public final class DialogDismissListener implements DialogInterface.OnDismissListener{
    public final int type;
    /**
     * The target must be of the class the type code expects, or the cast in onDismiss throws
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch(type){
            case 0 :
                MainActivity activity = (MainActivity) target;
                activity.finish();
                break;
            case 1 :
                FeaturesFragment fragment = (FeaturesFragment) target;
                fragment.navigateToNextStep();
                break;
            case 2 :
                ConfigurationActivity configurationActivity = (ConfigurationActivity) target;
                configurationActivity.getViewModel().onDialogDismissed();
                break;
            default:
                ConfigurationTab tab = (ConfigurationTab) target;
        }
    }

    public DialogDismissListener(Object target, int type) {
        super();
        this.type = type;
        this.target = target;
    }
}
