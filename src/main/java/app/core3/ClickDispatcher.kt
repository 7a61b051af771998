/*
 * Sends a view click to one of fifteen handlers picked by the integer kind. Kinds 0 to 13 each
 * have their own branch, and every other value falls through to the single-number picker dialog.
 * Each branch casts values and targets to the types it expects, so whoever builds the listener
 * must pair kind with matching objects, or a ClassCastException is thrown when the click happens.
 * The handlers dismiss or open dialogs, toggle expandable layouts, navigate, write a preference or
 * start playback. Apart from the three constructor values, the listener keeps no state between
 * clicks.
 */
package app.core3

import android.content.Context
import android.content.SharedPreferences
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Detection
import app.dialog.DialogActionListener
import app.listeners.MinuteSecondConfirmListener
import app.listeners.SingleConfirmListener
import app.ui.dialog.DetectionDialog
import util.DialogBuilder
import app.ui.session.SessionAdapter
import app.dialog.DialogButtonListener
import app.ui.session.SplitListAdapter
import util.log
import camera.CameraActivity
import com.google.android.material.button.MaterialButton
import com.bralator.photofinish.R
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.view.dotdotdotmenu.TutorialAdapter
import com.bralator.photofinish.view.onboarding.AdvertisingFragment
import com.bralator.photofinish.view.onboarding.PermissionsFragment
import com.bralator.photofinish.view.ongoingsession.AthleteAdapter
import com.bralator.photofinish.view.ongoingsession.AthleteEntry
import com.bralator.photofinish.view.ongoingsession.SeriesModeActivity
import com.bralator.photofinish.view.sessionconfiguration.ChooseAthletesFragment
import com.bralator.photofinish.view.sessionconfiguration.MinuteSecondSpinnerDialogView
import com.bralator.photofinish.view.sessionconfiguration.SpinnerDialogView
import androidx.navigation.fragment.NavHostFragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import kotlin.jvm.internal.Ref

/**
 * Click listener that runs one of several handlers, chosen by [kind],
 * on the two captured objects [values] and [targets].
 */
class ClickDispatcher(
    val kind: Int,
    val values: Any,
    val targets: Any
) : View.OnClickListener {

    /**
     * The clicked view is never read; every input comes from the objects captured at construction.
     */
    override fun onClick(view: View?) {
        when (kind) {

            0 -> {
                val activity = values as CameraActivity
                val alert = targets as AlertDialog
                // The alert is dismissed before access is requested, so it is already closed when
                // the request runs.
                alert.dismiss()
                AccessManager.requestAccess(activity, null)
            }

            1 -> {
                val dialog = values as DetectionDialog
                val detection = targets as Detection

                log("waszumgeiertyp", "buttonDelete on click")
                // The callback is optional, so a dialog whose onDelete is null only logs the tap.
                dialog.onDelete?.invoke(detection)
            }

            2 -> {
                val layout = values as ConstraintLayout
                val button = targets as MaterialButton

                val drawable: Int
                if (layout.visibility == View.GONE) {
                    // The transition starts before the visibility change so that the change is
                    // animated; both branches need it for the same reason.
                    TransitionManager.beginDelayedTransition(layout, AutoTransition())
                    layout.visibility = View.VISIBLE
                    drawable = R.drawable.baseline_arrow_upward_24
                } else {
                    TransitionManager.beginDelayedTransition(layout, AutoTransition())
                    layout.visibility = View.GONE
                    drawable = R.drawable.baseline_arrow_downward_24
                }

                // The icon shows the next action: an up arrow once the layout is open and a down
                // arrow once it is hidden.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
            }

            3 -> {
                val adapter = values as TutorialAdapter
                val holder = targets as TutorialAdapter.TutorialViewHolder

                // The video is read at the holder's current adapter position and passed unchanged
                // to the adapter's onItemClick.
                val query = adapter.videos[holder.adapterPosition]
                (adapter.onItemClick)(query)
            }

            4 -> {
                val adapter = values as SessionAdapter
                val holder = targets as SessionAdapter.ItemHolder

                // The adapter supplies the activity and anchor view, and the holder is wrapped in
                // the adapter's DelayedAction before being passed on.
                CameraActivity.runOnceForView(
                    adapter.activity,
                    adapter.anchorView,
                    adapter.DelayedAction(holder)
                )
            }

            5 -> {
                val adapter = values as SplitListAdapter
                val holder = targets as SplitListAdapter.SplitViewHolder

                // The confirmation dialog appears only when more than one split exists. With one
                // split the tap does nothing, so the list can never be emptied this way.
                if (adapter.splits.size > 1) {
                    DialogBuilder(adapter.activity).apply {
                        setMessage(R.string.really_delete_split)
                        // Action 3 of DialogActionListener receives the same adapter and holder,
                        // so the delete is carried out only after the user confirms.
                        setPositiveButton(R.string.delete, DialogActionListener(3, adapter, holder))

                        setNegativeButton(R.string.cancel, DialogButtonListener(1))
                    }.show()
                }
            }

            6 -> {
                val clicked = values as Ref.BooleanRef
                val fragment = targets as AdvertisingFragment

                // The flag is shared by reference with the code that created this listener, so
                // that code can see the tap happened; it is set before navigation starts.
                clicked.element = true
                NavHostFragment.findNavController(fragment).navigate(R.id.action_advertisingFragment_to_sportsFragment, null, null, null)
            }

            7 -> {
                val button = values as Button
                val player = targets as YouTubePlayer

                // The button is dimmed and made unclickable before play() runs, so repeated taps
                // don't start it again.
                button.alpha = 0.3f
                button.isClickable = false
                player.play()
            }

            8 -> {
                // Two callbacks are handed over, one for granted and one for denied, both bound to
                // the fragment.
                val permissionService = values as PermissionService
                val fragment = targets as PermissionsFragment

                permissionService.requestPermissions(
                    onPermissionsGranted = PermissionsFragment.HearAboutUsNavigation(fragment),
                    onPermissionsDenied = PermissionsFragment.PermissionDeniedToast(fragment)
                )
            }

            9 -> {
                val adapter = values as AthleteAdapter
                val holder = targets as AthleteAdapter.AthleteViewHolder

                // Everything below reads the entry at the holder's current position and toggles
                // its expanded state.
                val athlete: AthleteEntry = adapter.entries[holder.adapterPosition]
                val expanded = athlete.expanded
                val collapsedLayout = holder.collapsedView
                val expandedLayout = holder.expandedView
                val itemView = holder.listView

                when {
                    expanded -> {
                        // The flag is cleared on both the data entry and the item view so they
                        // stay in step when the row is rebound.
                        athlete.expanded = false
                        itemView.expanded = false

                        // Only the first detection whose id matches the athlete's detectionId is
                        // deselected; if none matches, nothing changes.
                        adapter.detections.firstOrNull { it.id == athlete.detectionId }?.let { detection ->
                            detection.selected = false
                        }

                        // pauseAdapter may be null, in which case no refresh happens.
                        athlete.pauseAdapter?.notifyDataSetChanged()

                        // Only the collapse path turns off item clicks; the expand path leaves
                        // clickability as it was.
                        itemView.isClickable = false
                        expandedLayout.visibility = View.GONE
                        collapsedLayout.visibility = View.VISIBLE
                    }
                    else -> {
                        athlete.expanded = true
                        itemView.expanded = true

                        expandedLayout.visibility = View.VISIBLE
                        collapsedLayout.visibility = View.GONE
                    }
                }

                // Each branch ends here so the row is measured again after its height changes.
                itemView.requestLayout()
            }

            10 -> {
                val prefs = values as SharedPreferences
                val alert = targets as AlertDialog

                prefs.edit().apply {
                    // commit writes synchronously, so the value is stored before the alert is
                    // dismissed.
                    putBoolean("createWarningDialog", false)
                    commit()
                }
                alert.dismiss()
            }

            11 -> {
                val activity = values as SeriesModeActivity
                val recyclerView = targets as RecyclerView

                // The pause info panel replaces the controls: one is shown and the other hidden.
                activity.requireBinding().pauseInfo.pauseInfoContainer.visibility = View.VISIBLE
                activity.requireBinding().controlsLayout.visibility = View.GONE

                // Scroll to the first marked athlete, if any
                val indexOfFirst = activity.athletePauses.indexOfFirst { it.isMarked }
                // indexOfFirst returns -1 when no pause is marked, and in that case the list is
                // not scrolled. The cast requires the RecyclerView to use a LinearLayoutManager.
                if (indexOfFirst != -1) {
                    (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indexOfFirst, 0)
                }

                // selectedAthletePause and its athlete and pause must already be set, because each
                // !! throws on null. For example, a pause of 1 minute 30 seconds fills the fields
                // with "1" and "30".
                activity.requireBinding().pauseInfo.textAthleteName.setText(activity.selectedAthletePause!!.athlete!!.name)
                activity.requireBinding().pauseInfo.textAthleteNumber.setText(activity.selectedAthletePause!!.athlete!!.number.toString())
                activity.requireBinding().pauseInfo.textPauseMinutes.setText(activity.selectedAthletePause!!.pause!!.minutes.toString())
                activity.requireBinding().pauseInfo.textPauseSeconds.setText(activity.selectedAthletePause!!.pause!!.seconds.toString())
            }

            12 -> {
                val activity = values as FragmentActivity
                val fragment = targets as ChooseAthletesFragment

                // The back stack is popped first, and the selection is then read from the
                // fragment's selectableAthletes list.
                activity.supportFragmentManager.popBackStack()
                // Repeat each athlete as many times as it was chosen
                val chosenAthletes = fragment.selectableAthletes.filter { it.count > 0 }
                    .flatMap {
                        // For example, an athlete with count 3 appears three times in a row. The
                        // filter above drops counts of zero or less before List(count) is built,
                        // and a negative size would throw there.
                        List<Athlete>(it.count) { _ -> it.athlete }
                    }
                    .toMutableList()

                fragment.onAthletesSelected(chosenAthletes)
            }

            13 -> {
                val context = values as Context
                val spinnerView = targets as MinuteSecondSpinnerDialogView

                val dialogContent = View.inflate(
                    context,
                    R.layout.view_spinner_dialog_content_minsec,
                    null
                )
                val numberPickerMin =
                    dialogContent.findViewById<NumberPicker>(R.id.numberPickerMin)
                val numberPickerSec =
                    dialogContent.findViewById<NumberPicker>(R.id.numberPickerSec)

                numberPickerMin.minValue = 0
                // Whole minutes come from integer division. A maxValue of 600 lets the picker go
                // up to 10, and a value of 125 selects 2.
                numberPickerMin.maxValue = spinnerView.maxValue / 60
                numberPickerMin.value = spinnerView.value / 60

                // Seconds are picked in steps of five
                numberPickerSec.minValue = 0
                // Indexes 0 to 11 match the twelve labels below, each five seconds apart.
                numberPickerSec.maxValue = 11
                // The remainder is mapped to a five-second step, rounded down. For 125, 125 % 60 =
                // 5 and 5 / 5 = 1, which shows "05"; for 138 it is 18 / 5 = 3, which shows "15".
                numberPickerSec.value = spinnerView.value % 60 / 5

                numberPickerSec.displayedValues = arrayOf(
                    "00", "05", "10", "15", "20", "25",
                    "30", "35", "40", "45", "50", "55"
                )

                // The context must be a CameraActivity, or the cast throws before any dialog is
                // built.
                val dialog = DialogBuilder(context as CameraActivity).apply {
                    setView(dialogContent)
                    setPositiveButton(
                        context.getString(R.string.ok),
                        MinuteSecondConfirmListener(spinnerView, numberPickerMin, numberPickerSec)
                    )
                    // The cancel button uses a listener built with the minute picker first and the
                    // spinner view second, which is a different argument order from the confirm
                    // button.
                    setNegativeButton(
                        context.getString(R.string.cancel),
                        MinuteSecondConfirmListener(numberPickerMin, spinnerView, numberPickerSec)
                    )
                }.create()
                dialog.show()
            }

            else -> {
                // Any kind not handled above lands here, including negative numbers and numbers
                // above 13.
                val context = values as Context
                val spinnerView = targets as SpinnerDialogView

                val dialogContent = View.inflate(
                    context,
                    R.layout.view_spinner_dialog_content_single,
                    null
                )
                val numberPicker = dialogContent
                    .findViewById<NumberPicker>(R.id.numberPicker)
                    .apply {
                        // The picker takes its range and starting value from the spinner view, so
                        // min must not exceed max.
                        minValue = spinnerView.min
                        maxValue = spinnerView.max
                        value = spinnerView.value
                    }
                // The displayed text is refreshed from the current value before the dialog opens,
                // so what the field shows matches the picker's starting value.
                spinnerView.valueView.text = spinnerView.format(spinnerView.value)

                // As in kind 13, the context has to be a CameraActivity for this cast to succeed.
                val dialog = DialogBuilder(context as CameraActivity).apply {
                    setTitle(spinnerView.title)
                    setView(dialogContent)
                    setPositiveButton(
                        context.getString(R.string.ok),
                        SingleConfirmListener(spinnerView, numberPicker)
                    )
                    // The cancel listener is built with the picker first and the spinner view
                    // second, the reverse of the OK listener's argument order.
                    setNegativeButton(
                        context.getString(R.string.cancel),
                        SingleConfirmListener(numberPicker, spinnerView)
                    )
                }.create()
                dialog.show()
            }
        }
    }
}
