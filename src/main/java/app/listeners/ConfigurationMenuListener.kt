/*
 * Handles clicks on the configuration screen's menu items, choosing behaviour by an action code
 * fixed at construction. Code 0 opens a dialog for naming and saving the session configuration.
 * Code 1 and every other code pass a callback to CameraActivity.runOnceForView with the top app
 * bar. Every branch returns true, so the click counts as handled.
 */
package app.listeners

import android.content.Context
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import app.core3.ActionClickListener
import util.DialogBuilder
import app.ui.session.DialogActionClickListener
import camera.CameraActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.bralator.photofinish.R
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity

class ConfigurationMenuListener(private val activity: ConfigurationActivity, private val action: Int) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only 0 and 1 have their own branches, so any other value, including negative ones, runs
        // the third callback.
        when (action) {
            0 -> { // save session config
                val builder = DialogBuilder(activity)
                builder.setLayout(R.layout.alert_save_session_config)
                val dialog = builder.build()
                // Touching outside the dialog does not cancel it.
                dialog.setCanceledOnTouchOutside(false)
                // The !! throws if the layout has no view with this id.
                val editText = dialog.findViewById<TextInputEditText>(R.id.textInputName)!!
                // Pre-fills the name field with the current session name.
                editText.setText(activity.sessionName)
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard request is deferred 100 ms through the activity's scheduler instead
                // of being made at once.
                activity.scheduleDelayed(100, ConfigurationActivity.ShowKeyboardTask(editText, activity, imm))
                val saveButton = dialog.findViewById<MaterialButton>(R.id.buttonSaveSessionConfig)!!
                // The save listener gets the same field, input manager and dialog as the cancel
                // listener, plus the code 3.
                saveButton.setOnClickListener(DialogActionClickListener(editText, activity, imm, dialog, 3))
                val cancelButton = dialog.findViewById<MaterialButton>(R.id.buttonCancel)!!
                cancelButton.setOnClickListener(ActionClickListener(imm, editText, dialog))
                return true
            }
            1 -> {
                CameraActivity.runOnceForView(activity, activity.binding.topAppBar, ConfigurationActivity.SecondMenuItemCallback(activity))
                return true
            }
            else -> {
                CameraActivity.runOnceForView(activity, activity.binding.topAppBar, ConfigurationActivity.ThirdMenuItemCallback(activity))
                return true
            }
        }
    }
}
