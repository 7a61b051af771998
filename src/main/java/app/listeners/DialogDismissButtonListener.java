/*
 * A dialog button listener whose int, fixed at construction, decides whether a click calls
 * dismiss.
 */
package app.listeners;

import android.content.DialogInterface;

/**
 * Modes 0 to 3 do nothing on click. Any other mode dismisses the dialog.
 */
public final class DialogDismissButtonListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogDismissButtonListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                // The dialog passed in is dismissed; the button index i is ignored in every mode.
                dialogInterface.dismiss();
                break;
        }
    }
}
