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
     * Each kind casts values and targets to its own pair of types, so a pair that doesn't match
     * the kind throws ClassCastException on click. Any kind above 13, or below 0, falls to the
     * last branch.
     */
    override fun onClick(view: View?) {
        when (kind) {

            0 -> {
                val x = values as CameraActivity
                val y = targets as AlertDialog
                y.dismiss()
                AccessManager.requestAccess(x, null)
            }

            1 -> {
                val x = values as DetectionDialog
                val y = targets as Detection

                log("waszumgeiertyp", "buttonDelete on click")
                // When no onDelete callback is set, the click only logs.
                x.onDelete?.invoke(y)
            }

            2 -> {
                val x = values as ConstraintLayout
                val y = targets as MaterialButton

                val button: MaterialButton = y
                val drawable: Int
                if (x.visibility == View.GONE) {
                    // The transition starts before the visibility change so that AutoTransition
                    // can animate it. Only GONE expands; VISIBLE and INVISIBLE both collapse.
                    TransitionManager.beginDelayedTransition(x, AutoTransition())
                    x.visibility = View.VISIBLE
                    drawable = R.drawable.baseline_arrow_upward_24
                } else {
                    TransitionManager.beginDelayedTransition(x, AutoTransition())
                    x.visibility = View.GONE
                    drawable = R.drawable.baseline_arrow_downward_24
                }

                // The arrow goes in the end slot, and the zeros clear the other three slots.
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
            }

            3 -> {
                val x = values as TutorialAdapter
                val y = targets as TutorialAdapter.TutorialViewHolder

                val query = x.videos[y.adapterPosition]
                (x.onItemClick)(query)
            }

            4 -> {
                val x = values as SessionAdapter
                val y = targets as SessionAdapter.ItemHolder

                CameraActivity.runOnceForView(
                    x.activity,
                    x.anchorView,
                    x.DelayedAction(y)
                )
            }

            5 -> {
                val x = values as SplitListAdapter
                val y = targets as SplitListAdapter.SplitViewHolder

                // No prompt appears while only one split remains, so a click on the last split
                // does nothing.
                if (x.splits.size > 1) {
                    DialogBuilder(x.activity).apply {
                        setMessage(R.string.really_delete_split)
                        setPositiveButton(R.string.delete, DialogActionListener(3, x, y))

                        setNegativeButton(R.string.cancel, DialogButtonListener(1))
                    }.show()
                }
            }

            6 -> {
                val x = values as Ref.BooleanRef
                val y = targets as AdvertisingFragment

                // The BooleanRef is shared with the scope that created it, so that scope sees true
                // once this click has happened.
                x.element = true
                NavHostFragment.findNavController(y).navigate(R.id.action_advertisingFragment_to_sportsFragment, null, null, null)
            }

            7 -> {
                val x = values as Button
                val y = targets as YouTubePlayer

                // The button is dimmed and made unclickable before play() runs, so repeated taps
                // don't start it again.
                x.alpha = 0.3f
                x.isClickable = false
                y.play()
            }

            8 -> {
                val x = values as PermissionService
                val y = targets as PermissionsFragment

                x.requestPermissions(
                    onPermissionsGranted = PermissionsFragment.HearAboutUsNavigation(y),
                    onPermissionsDenied = PermissionsFragment.PermissionDeniedToast(y)
                )
            }

            9 -> {
                val x = values as AthleteAdapter
                val y = targets as AthleteAdapter.AthleteViewHolder

                val athlete: AthleteEntry = x.entries[y.adapterPosition]
                val expanded = athlete.expanded
                val collapsedLayout = y.collapsedView
                val expandedLayout = y.expandedView
                val itemView = y.listView

                when {
                    expanded -> {
                        // Collapsing also deselects this athlete's detection, if one is found, and
                        // refreshes the pause list. Expanding leaves the selection unchanged.
                        athlete.expanded = false
                        itemView.expanded = false

                        x.detections.firstOrNull { it.id == athlete.detectionId }?.let { detection ->
                            detection.selected = false
                        }

                        athlete.pauseAdapter?.notifyDataSetChanged()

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

                // The row is re-measured after either change, because its height differs between
                // the two layouts.
                itemView.requestLayout()
            }

            10 -> {
                val x = values as SharedPreferences
                val y = targets as AlertDialog

                x.edit().apply {
                    putBoolean("createWarningDialog", false)
                    // commit() writes synchronously, so the false flag is stored before the dialog
                    // closes.
                    commit()
                }
                y.dismiss()
            }

            11 -> {
                val x = values as SeriesModeActivity
                val y = targets as RecyclerView

                x.requireBinding().pauseInfo.pauseInfoContainer.visibility = View.VISIBLE
                x.requireBinding().controlsLayout.visibility = View.GONE

                // Scroll to the first marked athlete, if any
                val indexOfFirst = x.athletePauses.indexOfFirst { it.isMarked }
                // indexOfFirst returns -1 when no athlete is marked, and then no scroll happens.
                if (indexOfFirst != -1) {
                    (y.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indexOfFirst, 0)
                }

                // selectedAthletePause and its pause must both be set by now, or the !! throws
                // NullPointerException.
                x.requireBinding().pauseInfo.textAthleteName.setText(x.selectedAthletePause!!.athlete!!.name)
                x.requireBinding().pauseInfo.textAthleteNumber.setText(x.selectedAthletePause!!.athlete!!.number.toString())
                x.requireBinding().pauseInfo.textPauseMinutes.setText(x.selectedAthletePause!!.pause!!.minutes.toString())
                x.requireBinding().pauseInfo.textPauseSeconds.setText(x.selectedAthletePause!!.pause!!.seconds.toString())
            }

            12 -> {
                val x = values as FragmentActivity
                val y = targets as ChooseAthletesFragment

                x.supportFragmentManager.popBackStack()
                // Repeat each athlete as many times as it was chosen
                val chosenAthletes = y.selectableAthletes.filter { it.count > 0 }
                    .flatMap {
                        // An athlete with count n appears n times, in the order of athleteCounts.
                        // For example, counts A:2, B:0, C:1 give [A, A, C].
                        List<Athlete>(it.count) { _ -> it.athlete }
                    }
                    .toMutableList()

                y.onAthletesSelected(chosenAthletes)
            }

            13 -> {
                val x = values as Context
                val y = targets as MinuteSecondSpinnerDialogView

                val value_dialog_content = View.inflate(
                    x,
                    R.layout.view_spinner_dialog_content_minsec,
                    null
                )
                val numberPickerMin =
                    value_dialog_content.findViewById<NumberPicker>(R.id.numberPickerMin)
                val numberPickerSec =
                    value_dialog_content.findViewById<NumberPicker>(R.id.numberPickerSec)

                numberPickerMin.minValue = 0
                // Integer division drops partial minutes, so a maxSeconds of 599 allows at most 9
                // minutes.
                numberPickerMin.maxValue = y.maxValue / 60
                // For example, 137 seconds preselects 2 minutes.
                numberPickerMin.value = y.value / 60

                // Seconds are picked in steps of five
                numberPickerSec.minValue = 0
                // Index 11 is the last of the twelve labels below. Keep the range and the label
                // count in step, because NumberPicker rejects a label array shorter than the
                // range.
                numberPickerSec.maxValue = 11
                // The remainder past whole minutes becomes a picker index in steps of five,
                // rounded down. For example, 137 seconds gives 137 % 60 = 17, and 17 / 5 = 3,
                // which shows "15".
                numberPickerSec.value = y.value % 60 / 5

                numberPickerSec.displayedValues = arrayOf(
                    "00", "05", "10", "15", "20", "25",
                    "30", "35", "40", "45", "50", "55"
                )

                // The context passed in must be a CameraActivity, or this cast throws.
                val dialog = DialogBuilder(x as CameraActivity).apply {
                    setView(value_dialog_content)
                    setPositiveButton(
                        x.getString(R.string.ok),
                        MinuteSecondConfirmListener(y, numberPickerMin, numberPickerSec)
                    )
                    setNegativeButton(
                        x.getString(R.string.cancel),
                        MinuteSecondConfirmListener(numberPickerMin, y, numberPickerSec)
                    )
                }.create()
                dialog.show()
            }

            else -> {
                val x = values as Context
                val y = targets as SpinnerDialogView

                val value_dialog_content = View.inflate(
                    x,
                    R.layout.view_spinner_dialog_content_single,
                    null
                )
                val numberPicker = value_dialog_content
                    .findViewById<NumberPicker>(R.id.numberPicker)
                    .apply {
                        // The range is set before the value, so NumberPicker checks the value
                        // against the new bounds rather than the old ones.
                        minValue = y.min
                        maxValue = y.max
                        value = y.value
                    }
                // The view shows the current value, formatted, before the dialog opens.
                y.valueView.text = y.format(y.value)

                // The context passed in must be a CameraActivity, or this cast throws.
                val dialog = DialogBuilder(x as CameraActivity).apply {
                    setTitle(y.title)
                    setView(value_dialog_content)
                    setPositiveButton(
                        x.getString(R.string.ok),
                        SingleConfirmListener(y, numberPicker)
                    )
                    setNegativeButton(
                        x.getString(R.string.cancel),
                        SingleConfirmListener(numberPicker, y)
                    )
                }.create()
                dialog.show()
            }
        }
    }
}
