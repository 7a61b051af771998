/*
 * Hides the soft keyboard for a dialog's text field and then dismisses the dialog, always in that
 * order. Mode 0 allows a null text field and passes a null window token. Any other mode reads the
 * field's token directly, so the field must not be null.
 */
package app.ui.session;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;

public final class KeyboardDismissListener implements View.OnClickListener {
    public final InputMethodManager inputManager;
    public final AutoCompleteTextView editText;
    public final AlertDialog dialog;
    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (this.mode){
            case 0: {
                InputMethodManager imm = this.inputManager;
                AutoCompleteTextView editText = this.editText;
                AlertDialog dialog = this.dialog;

                imm.hideSoftInputFromWindow(editText != null ? editText.getWindowToken() : null, 0);
                dialog.dismiss();
                return;
            }
            default: {
                InputMethodManager imm = this.inputManager;
                AutoCompleteTextView editText = this.editText;
                AlertDialog dialog = this.dialog;

                // This line throws if editText is null, unlike mode 0.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * The mode value picks the branch in onClick, and only 0 is treated differently.
     */
    public KeyboardDismissListener(InputMethodManager inputMethodManager, AutoCompleteTextView editText, AlertDialog alertDialog, int mode){
        this.mode = mode;
        this.inputManager = inputMethodManager;
        this.editText = editText;
        this.dialog = alertDialog;
    }
}
