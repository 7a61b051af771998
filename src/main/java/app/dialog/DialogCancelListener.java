/*
 * Cancel listener that finishes the given MainActivity when its dialog is cancelled, whatever type
 * code it was built with.
 */
package app.dialog;

import android.content.DialogInterface;

import com.bralator.photofinish.MainActivity;

public final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
       public final int type;
       public final MainActivity activity;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Type 0 and every other code take the same path, so the type code never changes the
        // outcome.
        switch(this.type){
            case 0 :
                this.activity.finish();
                break;
            default:
                this.activity.finish();
        }
    }

    public DialogCancelListener(MainActivity activity, int type) {
        super();
        this.type = type;
        this.activity = activity;
    }
}
