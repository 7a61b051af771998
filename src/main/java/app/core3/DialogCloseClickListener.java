/*
 * Closes the AlertDialog it holds when the view it is set on is clicked, with the closing call
 * picked by the mode fixed at construction.
 */
package app.core3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


import kotlin.jvm.internal.Intrinsics;

public final class DialogCloseClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;

    public DialogCloseClickListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        AlertDialog alert = this.dialog;
        // Mode 0 calls cancel(), which also fires the dialog's cancel listener before dismissing;
        // modes 1 to 5 and any other value call dismiss(). Only modes 0 and 1 null-check the
        // dialog first.
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(alert, "$alert");
                alert.cancel();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(alert, "$alert");
                alert.dismiss();
                break;
            case 2:
                alert.dismiss();
                break;
            case 3:
                alert.dismiss();
                break;
            case 4:
                alert.dismiss();
                break;
            case 5:
                alert.dismiss();
                break;
            default:
                alert.dismiss();
        }

    }
}
