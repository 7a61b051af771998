/*
 * Dialog button handler whose behaviour is chosen by the type code given at construction. Type 19
 * dismisses the dialog, type 20 cancels it, and every other code returns without acting.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
    public final int type;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i){
        switch(this.type){
            case 0 :
                break;
            case 1 :
                break;
            case 2 :
                break;
            case 9 :
                break;
            case 15 :
                break;
            case 19:
                dialogInterface.dismiss();
                break;
            // Type 20 uses cancel, which, unlike dismiss, also fires the dialog's cancel listener
            // before the dialog closes.
            case 20:
                dialogInterface.cancel();
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
                break;
            case 24:
                break;
            default:
        }
    }

    public DialogButtonListener(int type) {
        super();
        this.type = type;
    }
}
