/*
 * On construction, builds a detection dialog and fills in its time, image and delete button. The
 * dialog is not shown here.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core3.ClickDispatcher
import app.data.Detection
import app.firebase.FirebaseHolder
import app.util.DelayUtils
import com.bralator.photofinish.R
import util.DialogBuilder

/** A detection of a run: its time and photo, and a button that deletes it. */
class DetectionDialog(activity: Activity, detection: Detection, @JvmField val onDelete: ((Detection) -> Unit)?) {
    val dialog: AlertDialog = DialogBuilder(activity).setLayout(R.layout.dialog_detection).build()

    init {
        // Each !! throws if the layout lacks that id. For example, a split of 12345 ms shows as
        // 12.35.
        dialog.findViewById<TextView>(R.id.textDetectionTime)!!.text = FirebaseHolder.formatTime(detection.splitMillis)
        dialog.findViewById<ImageView>(R.id.imageDetection)!!.setImageBitmap(DelayUtils.decodeBitmap(detection.imageAfter))
        // The click handler receives this wrapper and the detection, not only the AlertDialog.
        dialog.findViewById<TextView>(R.id.buttonDelete)!!.setOnClickListener(ClickDispatcher(1, this, detection))
    }
}
