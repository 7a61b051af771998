/*
 * Configures a run and starts it. There are three ConfigurationTabs, one per mode, and
 * tabsFragment switches between them. Every tab and dialog reads and writes the single settings
 * object of SessionConfigurationHolder. The menu items lead to save, load and delete dialogs,
 * which are built by showConfigurations over SessionConfigStore. askSessionName leads on to
 * continueToSession, which checks access, starts a hosted run when the multi switch is on and then
 * opens the screen for the mode. The multi switch and DeviceAdapter use the hosting state of
 * BluetoothSyncService (sessionCode, connectedDevices), and onDevicesChanged redraws the device
 * list.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BluetoothSyncService
import app.core3.AccessManager
import app.core3.ActionClickListener
import app.core3.ListenerService
import app.core3.SessionConfigStore
import app.core3.SessionRepository
import app.databinding.ConfigurationBinding
import app.listeners.ConfigurationCheckedListener
import app.listeners.ConfigurationClickListener
import app.listeners.ConfigurationMenuListener
import app.model.ConnectedDevice
import app.settings.AthleteSettings
import app.settings.SessionConfigurationHolder
import app.ui.session.DialogActionClickListener
import app.ui.session.KeyboardDismissListener
import com.bralator.photofinish.R
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.SessionMode
import com.bralator.photofinish.service.SessionConfigData
import com.bralator.photofinish.view.ongoingsession.BasicAndAdvancedModeActivity
import com.bralator.photofinish.view.ongoingsession.SeriesModeActivity
import com.google.android.material.textfield.TextInputEditText
import util.DialogBuilder

/**
 * Configures a run: its mode (a tab each), start, timings and athletes; saves and loads named
 * configurations; names the run and starts it. With the multi switch (Pro) it hosts a run of
 * several devices.
 */
class ConfigurationActivity : BluetoothSyncService() {
    /**
     * The lateinit views and tabs are all set in onCreate; anything that uses them before then
     * throws.
     */
    lateinit var binding: ConfigurationBinding
    lateinit var tabsFragment: TabsFragment
    private lateinit var basicModeTab: ConfigurationTab
    lateinit var advancedModeTab: ConfigurationTab
    lateinit var customTrainingTab: ConfigurationTab
    lateinit var currentTab: ConfigurationTab
    /**
     * Read from the holder on every access, so this screen and the run screens share one settings
     * object.
     */
    private val settings get() = SessionConfigurationHolder.settings

    /** The name of the configuration last saved or loaded, offered when saving again. */
    @JvmField var currentConfigurationName: String? = null
    @JvmField var selectedConfigName: String? = null
    /**
     * An empty string when no configuration has been saved or loaded.
     */
    val sessionName: String get() = currentConfigurationName ?: ""

    /**
     * onCreate attaches a listener that copies every start type it receives into the settings.
     */
    @JvmField
    val startTypeService = ListenerService<AthleteSettings.StartType>()

    /** The list of configurations in the load or delete dialog. */
    @JvmField
    var sessionConfigurationListAdapter: RecyclerView.Adapter<*>? = null
    private lateinit var multiSwitch: CompoundButton
    private lateinit var deviceAdapter: DeviceAdapter

    /** The screen handles its mode, dialogs and settings itself. */
    val modeHandler get() = this

    fun getViewModel() = this

    fun getSettingsController() = this

    /** The mode follows the selected tab. */
    fun onModeSelected(mode: SessionMode) {
        settings.mode = mode
    }

    fun onDialogDismissed() = refresh()

    /**
     * Only the current tab receives the state; the other tabs keep what they show.
     */
    fun applySettings(state: AthleteSettings) = currentTab.applySettings(state)

    /**
     * The basic tab is the one for ADAPTIVE_TRAINING mode.
     */
    fun mainTab(): ConfigurationTab = basicModeTab

    fun getMultiSwitch(): CompoundButton = multiSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration)
        binding = ConfigurationBinding(this)
        // The navigation button and the three menu items share listener classes, told apart by
        // their last argument.
        binding.topAppBar.setNavigationOnClickListener(ConfigurationClickListener(this, 0))
        binding.topAppBar.menu.findItem(R.id.action_save_config).setOnMenuItemClickListener(ConfigurationMenuListener(this, 0))
        binding.topAppBar.menu.findItem(R.id.action_load_config).setOnMenuItemClickListener(ConfigurationMenuListener(this, 1))
        binding.topAppBar.menu.findItem(R.id.action_delete_config).setOnMenuItemClickListener(ConfigurationMenuListener(this, 2))
        // Each tab is created with its own mode.
        basicModeTab = ConfigurationTab(this, SessionMode.ADAPTIVE_TRAINING)
        advancedModeTab = ConfigurationTab(this, SessionMode.ADVANCED)
        customTrainingTab = ConfigurationTab(this, SessionMode.CUSTOM_TRAINING)
        // The screen opens on the basic tab, and the settings mode is set to match it.
        currentTab = basicModeTab
        settings.mode = SessionMode.ADAPTIVE_TRAINING
        tabsFragment = TabsFragment(this)
        supportFragmentManager.beginTransaction().replace(R.id.tabsContainer, tabsFragment).commit()
        startTypeService.addListener(this) { settings.startType = it }

        // The switch and the device adapter must exist before wireMultiSwitch, whose refresh reads
        // the switch at once.
        multiSwitch = findViewById(R.id.switchMulti)
        deviceAdapter = DeviceAdapter()
        val devices = findViewById<RecyclerView>(R.id.connectedDevicesList)
        devices.layoutManager = LinearLayoutManager(this)
        devices.adapter = deviceAdapter
        wireMultiSwitch(findViewById(R.id.hostProgress), findViewById(R.id.textHostCode), devices)
    }

    /** The multi switch hosts a run with Pro; without it, it only tells that Pro is needed. */
    private fun wireMultiSwitch(progressBar: ProgressBar, codeView: TextView, devices: RecyclerView) {
        val hosting = ConfigurationCheckedListener(progressBar, codeView, devices, this)
        // At any time only one listener is set on the switch, either the checked listener or the
        // click listener, and the other is cleared.
        val refresh = {
            val free = AccessManager.isFreeAccess()
            multiSwitch.setOnCheckedChangeListener(if (free) null else CompoundButton.OnCheckedChangeListener { button, checked ->
                hosting.onCheckedChanged(button, checked)
                // After hosting reacts to the change, the code field shows the session code while
                // checked and is emptied when unchecked.
                codeView.text = if (checked) sessionCode else ""
            })
            multiSwitch.setOnClickListener(if (free) ConfigurationClickListener(this, 1) else null)
        }
        // Runs once now and again on each change of access level, so buying or losing Pro rewires
        // the switch at once.
        refresh()
        AccessManager.accessLevel.addListener(this) { refresh() }
    }

    /**
     * runOnUiThread keeps the redraw of the list on the main thread.
     */
    override fun onDevicesChanged() = runOnUiThread { deviceAdapter.notifyDataSetChanged() }

    /** Hosting could not start (no Bluetooth or no internet). */
    override fun onBluetoothReady() {
        multiSwitch.isChecked = false
    }

    /** Takes the current tab's mode and athletes into the configuration. */
    fun applyConfiguration() {
        // The mode is the one whose tabPosition equals the shown page, for example page 1 gives
        // the mode with tabPosition 1; if no mode matches, first throws.
        settings.mode = SessionMode.values().first { it.tabPosition == tabsFragment.viewPager.currentItem }
        // The pauses are replaced, not merged, with those of the current tab.
        settings.athletePauses.clear()
        settings.athletePauses.addAll(currentTab.athletePauses)
    }

    /** Shows the configuration in the current tab again. */
    fun refresh() = currentTab.applySettings(settings)

    /** Asks the run's name; its OK goes on to the start. */
    fun askSessionName() {
        val dialog = DialogBuilder(this).setLayout(R.layout.alert_session_name).build()
        // Throws if the layout lacks this view.
        val editText = dialog.findViewById<AutoCompleteTextView>(R.id.editTextSessionName)!!
        // Suggests the names of earlier sessions, leaving out blank names and listing repeated
        // names once.
        editText.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1,
            SessionRepository.sessions.map { it.info }.filter { it.isNotEmpty() }.distinct()))
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        dialog.findViewById<View>(R.id.buttonOk)!!.setOnClickListener(DialogActionClickListener(editText, this, imm, dialog, 4))
        dialog.findViewById<View>(R.id.buttonCancel)!!.setOnClickListener(KeyboardDismissListener(imm, editText, dialog, 0))
        dialog.setOnDismissListener(app.dialog.DialogDismissListener(this, 2))
        FocusAndShowKeyboardAction(editText, this, imm).invoke()
    }

    /** Opens the run screen of the mode; a hosted run starts on every device. Other modes than basic need Pro. */
    fun continueToSession() {
        // A free account can only start ADAPTIVE_TRAINING; every other mode shows the Pro message
        // and stops here.
        if (settings.mode != SessionMode.ADAPTIVE_TRAINING && AccessManager.isFreeAccess()) {
            AccessManager.showMessage(this, getString(R.string.pro_to_start_session))
            return
        }
        // Hosting needs both the switch on and a session code; the switch alone is not enough.
        val hosted = multiSwitch.isChecked && sessionCode != null
        // The hosted run is started for the other devices before this device opens its own run
        // screen.
        if (hosted) startHostedRun(settings)
        // CUSTOM_TRAINING opens the series screen; every other mode opens the basic and advanced
        // screen.
        val screen = if (settings.mode == SessionMode.CUSTOM_TRAINING) SeriesModeActivity::class.java else BasicAndAdvancedModeActivity::class.java
        // A hosted run passes its session ID and last sync time to the run screen.
        startActivity(Intent(this, screen).apply { if (hosted) putExtra("sessionID", sessionCode).putExtra("syncTime", lastSyncTime) })
    }

    /** Opens the athlete chooser over the screen. */
    fun openAthleteChooser(selected: List<Athlete>, multiSelect: Boolean, showSpinner: Boolean, onChosen: (List<Athlete>) -> Unit) {
        val chooser = ChooseAthletesFragment()
        chooser.preselected = selected
        chooser.multiSelect = multiSelect
        chooser.showSpinner = showSpinner
        // Hides the overlay container before handing the chosen athletes to the caller.
        chooser.onAthletesSelected = {
            binding.fragmentContainer.visibility = View.GONE
            onChosen(it)
        }
        showOver(chooser)
    }

    fun showOver(fragment: androidx.fragment.app.Fragment) {
        binding.fragmentContainer.visibility = View.VISIBLE
        // Added to the back stack, so back removes the fragment again.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit()
    }

    /** Shows the keyboard for the name field. */
    class ShowKeyboardTask(
        private val editText: TextInputEditText,
        private val activity: ConfigurationActivity,
        private val imm: InputMethodManager
    ) : () -> Unit {
        override fun invoke() {
            // Focus comes first, because showSoftInput opens the keyboard for the view that has
            // focus.
            editText.requestFocus()
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** The saved configurations, one to load. */
    class SecondMenuItemCallback(private val activity: ConfigurationActivity) : () -> Unit {
        /**
         * Hands the open dialog and the picked name to the load action.
         */
        override fun invoke() = activity.showConfigurations { dialog, name -> LoadSessionConfigAction(activity, dialog).invoke(name) }
    }

    /** The saved configurations, one to delete. */
    class ThirdMenuItemCallback(private val activity: ConfigurationActivity) : () -> Unit {
        /**
         * Hands the store's list, the dialog and the picked name to the delete confirmation.
         */
        override fun invoke() = activity.showConfigurations { dialog, name ->
            DeleteConfigConfirmAction(activity, SessionConfigStore.sessionConfigs, dialog).invoke(name)
        }
    }

    private fun showConfigurations(onPicked: (AlertDialog, String) -> Unit) {
        // Reloads the store before building the list, so the dialog shows what is saved now.
        SessionConfigStore.load(this)
        val dialog = DialogBuilder(this).setLayout(R.layout.alert_configurations).build()
        // The list is taken once when the dialog is built; the adapter reads it by position.
        val configs: List<SessionConfigData> = SessionConfigStore.sessionConfigs
        sessionConfigurationListAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = configs.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val name = configs[position].configurationName
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = name
                // The row's click captures the name it was bound with and passes it on together
                // with the dialog.
                holder.itemView.setOnClickListener { onPicked(dialog, name) }
            }
        }
        // Throws if the dialog layout lacks the list.
        dialog.findViewById<RecyclerView>(R.id.configurationList)!!.apply {
            layoutManager = LinearLayoutManager(this@ConfigurationActivity)
            adapter = sessionConfigurationListAdapter
        }
    }

    /** This device and the joined ones; the one picked starts the run. */
    inner class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
        @JvmField
        var selectedDevice: ConnectedDevice? = null

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * This device comes first, when it exists, followed by the connected devices in their
         * order.
         */
        private fun devices() = listOfNotNull(ConnectedDevice.thisDevice) + connectedDevices

        /**
         * The list is empty unless a run is hosted: a session code exists and the switch is on.
         */
        override fun getItemCount() = if (sessionCode == null || !multiSwitch.isChecked) 0 else devices().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val device = devices()[position]
            (holder.itemView as TextView).text = device.name
            (holder.itemView as android.widget.CheckedTextView).isChecked = device === (selectedDevice ?: ConnectedDevice.thisDevice)
            // A click hands the adapter and the holder to the listener, which decides what the
            // choice does.
            holder.itemView.setOnClickListener(ActionClickListener(this, holder, this@ConfigurationActivity, 5))
        }
    }

    companion object {
        /** Opens the microphone calibration; [update] when an older calibration is renewed. */
        @JvmStatic
        fun applyDialogChoice(activity: ConfigurationActivity, update: Boolean) = activity.showOver(CalibrationFragment())
    }
}
