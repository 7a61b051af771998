/*
 * Returns the builder itself from setLayout so it chains with the inherited setters, and build
 * shows the dialog.
 */
package util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's dialogs: Material alert dialogs. */
open class DialogBuilder(context: Context) : MaterialAlertDialogBuilder(context) {
    fun setLayout(layoutResId: Int): DialogBuilder {
        setView(layoutResId)
        return this
    }

    /**
     * show() creates and displays the dialog in one step, so callers need no separate show call.
     */
    fun build(): AlertDialog = show()
}
