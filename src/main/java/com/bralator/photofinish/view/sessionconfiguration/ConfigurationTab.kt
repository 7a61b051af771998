/*
 * Builds the settings tab of one session mode and keeps it in step with the shared
 * SessionConfigurationHolder.settings object. onCreateView wires every spinner to write its value
 * straight into those settings, then calls applySettings to fill the views from them. The athlete
 * list lives in athletePauses, and the AthletePauseAdapter shows that same list object. The
 * athlete callbacks replace the list through setAthletes, which also mirrors it into the settings.
 * applySettings and spinner need the view that onCreateView builds, because root is null until
 * then.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.CancelDispatcher
import app.data.MinutesSeconds
import app.dialog.DialogActionListener
import app.listeners.AthletePauseAdapter
import app.listeners.ConfigurationStartListener
import app.listeners.ToggleGroupListener
import app.settings.AthleteSettings
import app.settings.AthleteSettings.StartType
import app.settings.SessionConfigurationHolder
import com.bralator.photofinish.R
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.AthletePause
import com.bralator.photofinish.model.SessionMode
import com.google.android.material.button.MaterialButtonToggleGroup
import util.DialogBuilder

/**
 * The settings of one mode: the start, the timings of a run, and the athletes. Custom training
 * orders its athletes with a pause after each, and runs in series.
 */
class ConfigurationTab(
    @JvmField val configurationActivity: ConfigurationActivity,
    private val mode: SessionMode
) : SessionConfigurationFragment() {
    /** The athletes of the run in order; in custom training each with its pause. */
    @JvmField
    val athletePauses = ArrayList<AthletePause>()
    /**
     * Assigned in onCreateView; reading it before the view exists throws.
     */
    lateinit var startTypeButtonGroup: MaterialButtonToggleGroup
    /**
     * Null until onCreateView runs: spinner dereferences it with !!, and applySettings returns
     * early while it is null.
     */
    private var root: View? = null
    /**
     * Shares the athletePauses list object, so after that list changes, the adapter must be
     * notified before the rows update.
     */
    private lateinit var pauseAdapter: AthletePauseAdapter

    /**
     * The mode is added so that each mode's tab has its own screen name, for example
     * "ConfigurationTab:CUSTOM_TRAINING".
     */
    override fun getFragmentName(): String = "ConfigurationTab:" + mode.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached here, because the fragment returns it and the container
        // attaches it.
        val view = inflater.inflate(R.layout.fragment_configuration_tab, container, false)
        // Stored before the spinner calls below, because spinner reads root.
        root = view
        val custom = mode == SessionMode.CUSTOM_TRAINING
        startTypeButtonGroup = view.findViewById(R.id.startTypeButtonGroup)
        startTypeButtonGroup.addOnButtonCheckedListener(ToggleGroupListener(view.findViewById<ConstraintLayout>(R.id.layoutReadySetGoSettings),
            view.findViewById<LinearLayout>(R.id.layoutBeepSettings), view.findViewById<LinearLayout>(R.id.layoutStartGunDetectionSettings), this))
        // The adapter is given the same list as athletePauses, so setAthletes and applySettings
        // only need to notify it.
        pauseAdapter = AthletePauseAdapter(athletePauses, configurationActivity, custom, custom, true)
        view.findViewById<RecyclerView>(R.id.athletePauseList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = pauseAdapter
            // Lets rows be dragged to reorder them; DragHandleTouchListener starts a drag from a
            // row's handle.
            pauseAdapter.touchHelper.attachToRecyclerView(this)
        }
        view.findViewById<View>(R.id.buttonChooseAthletes).setOnClickListener(ConfigurationStartListener(!custom, this, true, !custom))
        // Only custom training runs in series, so the series settings are hidden in the other
        // modes.
        view.findViewById<View>(R.id.layoutSeries).visibility = if (custom) View.VISIBLE else View.GONE
        // Starting a session first asks for its name.
        view.findViewById<View>(R.id.buttonStartSession).setOnClickListener { configurationActivity.askSessionName() }
        // Each change goes straight into the shared settings, and no separate save step exists.
        spinner(R.id.spinnerTimingsPerRun, 1, 20) { SessionConfigurationHolder.settings.numberOfTimingsPerRun = it }
        spinner(R.id.spinnerSeries, 1, 20) { SessionConfigurationHolder.settings.numberOfSeries = it }
        // The spinner shows seconds and the setting holds milliseconds: a choice of 3 is stored as
        // 3000.
        spinner(R.id.spinnerBeepDelay, 1, 30) { SessionConfigurationHolder.settings.beepDelay = it * 1000L }
        spinner(R.id.spinnerStartGunThreshold, 5, 100) { SessionConfigurationHolder.settings.startGunThreshold = it }
        spinner(R.id.spinnerOnYourMarksMin, 1, 30) { SessionConfigurationHolder.settings.minOnYourMarksDelayMillis = it * 1000L }
        spinner(R.id.spinnerOnYourMarksMax, 1, 30) { SessionConfigurationHolder.settings.maxOnYourMarksDelayMillis = it * 1000L }
        spinner(R.id.spinnerSetGoMin, 1, 10) { SessionConfigurationHolder.settings.minSetGoDelayMillis = it * 1000L }
        spinner(R.id.spinnerSetGoMax, 1, 10) { SessionConfigurationHolder.settings.maxSetGoDelayMillis = it * 1000L }
        // The series break is stored in seconds exactly as the view reports it, without
        // conversion.
        view.findViewById<MinuteSecondSpinnerDialogView>(R.id.spinnerSeriesBreak).onValueChanged = {
            SessionConfigurationHolder.settings.seriesBreakSeconds = it
        }
        // Runs after the listeners are set. The values it writes go through show and setSeconds,
        // which never call onValueChanged, so the settings are not written back.
        applySettings(SessionConfigurationHolder.settings)
        return view
    }

    /**
     * Needs root, so it may only be called once onCreateView has stored the view.
     */
    private fun spinner(id: Int, min: Int, max: Int, onChange: (Int) -> Unit) {
        root!!.findViewById<SpinnerDialogView>(id).apply {
            this.min = min
            this.max = max
            onValueChanged = onChange
        }
    }

    /** Shows the configuration's values in this tab's views. */
    fun applySettings(state: AthleteSettings) {
        val view = root ?: return
        // MaterialButtonToggleGroup.check notifies the group's checked listeners, so the settings
        // layouts follow the start type shown.
        startTypeButtonGroup.check(when (state.startType) {
            StartType.BEEP -> R.id.buttonBeep
            StartType.DETECTION -> R.id.buttonDetection
            StartType.READY_SET_GO -> R.id.buttonReadySetGo
            StartType.START_GUN_DETECTION -> R.id.buttonStartGunDetection
            StartType.THUMB -> R.id.buttonThumb
        })
        // Sets the value and the text directly instead of calling setSpinnerValue, so
        // onValueChanged does not fire while the view is filled.
        fun show(id: Int, value: Int) = view.findViewById<SpinnerDialogView>(id).apply {
            this.value = value
            valueView.text = format(value)
        }
        show(R.id.spinnerTimingsPerRun, state.numberOfTimingsPerRun)
        show(R.id.spinnerSeries, state.numberOfSeries)
        // Integer division drops the fraction: 2500 ms shows as 2.
        show(R.id.spinnerBeepDelay, (state.beepDelay / 1000).toInt())
        show(R.id.spinnerStartGunThreshold, state.startGunThreshold)
        show(R.id.spinnerOnYourMarksMin, (state.minOnYourMarksDelayMillis / 1000).toInt())
        show(R.id.spinnerOnYourMarksMax, (state.maxOnYourMarksDelayMillis / 1000).toInt())
        show(R.id.spinnerSetGoMin, (state.minSetGoDelayMillis / 1000).toInt())
        show(R.id.spinnerSetGoMax, (state.maxSetGoDelayMillis / 1000).toInt())
        view.findViewById<MinuteSecondSpinnerDialogView>(R.id.spinnerSeriesBreak).setSeconds(state.seriesBreakSeconds)
        // Copies the state's athletes into the tab's list; the state's own list is left as it is.
        athletePauses.clear()
        athletePauses.addAll(state.athletePauses)
        // A full refresh, because the whole list is replaced.
        pauseAdapter.notifyDataSetChanged()
    }

    /** The microphone is asked for when a sound start is picked; without it the start returns to detection. */
    fun requestRecordAudioPermission(group: MaterialButtonToggleGroup) {
        DialogBuilder(requireContext()).setMessage(getString(R.string.please_grant_all_permissions))
            .setOnCancelListener(CancelDispatcher(group, 2))
            .setPositiveButton(getString(R.string.ok), DialogActionListener(6, this, group)).show()
    }

    /**
     * Keeps the tab's list and the settings' list equal. pauses must be a separate list, since
     * clearing athletePauses first would also empty it; each callback here builds a fresh list
     * with +.
     */
    private fun setAthletes(pauses: List<AthletePause>) {
        athletePauses.clear()
        athletePauses.addAll(pauses)
        SessionConfigurationHolder.settings.athletePauses.clear()
        SessionConfigurationHolder.settings.athletePauses.addAll(pauses)
        pauseAdapter.notifyDataSetChanged()
    }

    /** Athletes chosen with counts: each runs as often as chosen. */
    class AllAthletesCallback(private val tab: ConfigurationTab, private val reset: Boolean) : (List<Athlete>) -> Unit {
        /**
         * Without reset, the chosen athletes are appended, even when they are already listed: [A]
         * with A and B chosen becomes [A, A, B], each with a null pause.
         */
        override fun invoke(athletes: List<Athlete>) =
            tab.setAthletes((if (reset) emptyList() else tab.athletePauses) + athletes.map { AthletePause(it, null) })
    }

    /** Athletes chosen for the ordered list: the kept ones keep their place and pause, new ones come last. */
    class PausedAthletesCallback(private val tab: ConfigurationTab, private val reset: Boolean) : (List<Athlete>) -> Unit {
        override fun invoke(athletes: List<Athlete>) {
            // With reset, nothing is kept; otherwise the existing pauses that pass
            // ContainsAthleteFilter for the chosen athletes keep their order and pause.
            val kept = if (reset) emptyList() else tab.athletePauses.filter { pause -> ContainsAthleteFilter(athletes).invoke(pause) as Boolean }
            // An athlete is new when its id matches no kept pause, and it gets MinutesSeconds(1,
            // 0). For example, kept [A, C] with A, B and C chosen gives [A, C, B].
            val added = athletes.filter { athlete -> kept.none { it.athlete?.id == athlete.id } }.map { AthletePause(it, MinutesSeconds(1, 0)) }
            tab.setAthletes(kept + added)
        }
    }

    /** One athlete chosen. */
    class AthletesCallback(private val tab: ConfigurationTab, private val reset: Boolean) : (List<Athlete>) -> Unit {
        /**
         * Works the same way as AllAthletesCallback: without reset, the chosen athletes are
         * appended with a null pause.
         */
        override fun invoke(athletes: List<Athlete>) =
            tab.setAthletes((if (reset) emptyList() else tab.athletePauses) + athletes.map { AthletePause(it, null) })
    }

    /** The microphone may be used: nothing more to do. */
    object PermissionGrantedCallback : () -> Unit {
        override fun invoke() {}
    }

    /** Without the microphone a sound start is not possible: back to the start by detection. */
    class PermissionDeniedCallback(private val group: MaterialButtonToggleGroup) : () -> Unit {
        /**
         * Checking the button notifies the group's listeners, so the layouts switch to detection
         * too.
         */
        override fun invoke() = group.check(R.id.buttonDetection)
    }
}
