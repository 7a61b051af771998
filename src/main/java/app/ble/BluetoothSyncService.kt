package app.ble

import app.core3.BleHostService
import app.core3.BleScanner
import app.data.DeviceConstants
import app.firebase.FirebaseHolder
import app.model.ConnectedDevice
import app.settings.AthleteSettings
import app.util.DelayUtils
import com.google.firebase.firestore.ListenerRegistration
import util.Logger

/**
 * Hosts a run of several devices: the run's document sessions/<code> in the cloud, where the
 * joining devices register; this device's clock over Bluetooth for their sync; and the host's
 * own pings of the joined devices (reverse sync).
 */
abstract class BluetoothSyncService : MultiSessionActivity() {
    @JvmField
    val connectedDevices = ArrayList<ConnectedDevice>()

    @JvmField
    val connectedDeviceIds = HashSet<String>()

    @JvmField
    val disconnectedDeviceIds = HashSet<String>()

    @JvmField
    var started = false

    @JvmField
    var joined = false

    /** The 8-character code of the hosted run, which the joining devices find. */
    @JvmField
    var sessionCode: String? = null
    private var bleHostService: BleHostService? = null
    private var bleScanner: BleScanner? = null
    private var registration: ListenerRegistration? = null

    /** Hosting starts once location, Bluetooth and the internet are checked. */
    fun startSession() = promptLocationActivation()

    /** The checks passed: the run's document is made and the devices may join. */
    override fun onConnectionVerified() {
        val code = sessionCode ?: return
        sessionId = code
        ConnectedDevice.thisDevice = ConnectedDevice(DelayUtils.getDeviceName(), DeviceConstants.THIS_DEVICE, 0L, 0L)
        connectedDevices.clear()
        connectedDeviceIds.clear()
        disconnectedDeviceIds.clear()
        val document = FirebaseHolder.firestore.collection("sessions").document(code)
        document.set(hashMapOf("started" to false, "deleted" to false, "hostDeviceName" to DelayUtils.getDeviceName(),
            "bleConnectionEntries" to ArrayList<Any>()))
        prepareForConnection()
        startListening()
        registration = document.addSnapshotListener(SnapshotDispatcher(this, 0))
        onDevicesChanged()
    }

    /** Stops what a previous listening left running; the devices already listed stay listed once. */
    fun prepareForConnection() {
        bleHostService?.stop()
        bleScanner?.stopScanning()
    }

    fun startListening() {
        val code = sessionCode ?: return
        bleHostService = BleHostService(this, code, this).also { it.start() }
        bleScanner = BleScanner(clockSource, bluetoothAdapter, code, this).also { it.startBleScan() }
    }

    fun stopSession() {
        registration?.remove()
        registration = null
        prepareForConnection()
        connectedDevices.clear()
        sessionCode?.let { FirebaseHolder.firestore.collection("sessions").document(it).update("deleted", true) }
        onDevicesChanged()
    }

    fun addConnection(syncTime: Long, ping: Long, label: String, deviceId: String) {
        Logger.log("bluetyp", "device joined: $label")
        connectedDevices += ConnectedDevice(label, deviceId, syncTime, ping)
        onDevicesChanged()
    }

    fun handleDisconnect(deviceId: String) {
        connectedDevices.removeAll { it.id == deviceId }
        onDevicesChanged()
    }

    /** The joined devices changed. */
    abstract fun onDevicesChanged()

    /**
     * Starts the hosted run on every device: the run's configuration goes into the document, with
     * each device's clock correction (the host's clock less the time server's, less the host's
     * clock when it answered that device's sync), so that every device reports on the time
     * server's clock.
     */
    fun startHostedRun(settings: AthleteSettings) {
        val code = sessionCode ?: return
        val pauses = settings.athletePauses.map { pause ->
            hashMapOf<String, Any>("name" to (pause.athlete?.name ?: ""), "number" to (pause.athlete?.number ?: 0).toLong(),
                "id" to (pause.athlete?.id ?: "")).apply {
                pause.pause?.let { put("minutes", it.minutes.toLong()); put("seconds", it.seconds.toLong()) }
            }
        }
        FirebaseHolder.firestore.collection("sessions").document(code).set(hashMapOf(
            "started" to true,
            "athletePauseElements" to ArrayList(pauses),
            "mode" to settings.mode.name,
            "startType" to settings.startType.name,
            "min_onYourMarks_set_delay_millis" to settings.minOnYourMarksDelayMillis,
            "max_onYourMarks_set_delay_millis" to settings.maxOnYourMarksDelayMillis,
            "min_set_go_delay_millis" to settings.minSetGoDelayMillis,
            "max_set_go_delay_millis" to settings.maxSetGoDelayMillis,
            "beepDelay" to settings.beepDelay,
            "selectedStartingDeviceId" to (settings.startDevice.takeIf { it != DeviceConstants.THIS_DEVICE } ?: DeviceConstants.HOST),
            "numberOfTimingsPerRun" to settings.numberOfTimingsPerRun.toLong(),
            "numberOfSeries" to settings.numberOfSeries.toLong(),
            "seriesBreakSeconds" to settings.seriesBreakSeconds.toLong(),
            "startGunThreshold" to settings.startGunThreshold.toLong(),
            "deviceNames" to ArrayList(listOf(DelayUtils.getDeviceName()) + connectedDevices.map { it.name }),
            "bleTimeCorrections" to HashMap(connectedDevices.associate { it.id to lastSyncTime - it.syncTime })
        ), com.google.firebase.firestore.SetOptions.merge())
        started = true
    }

    override fun releaseListeners() {
        registration?.remove()
        prepareForConnection()
    }

    override fun onDestroy() {
        if (registration != null) stopSession()
        super.onDestroy()
    }

    /** Bluetooth is on again after a problem: listening starts anew. */
    class BluetoothOnCallback(private val sync: BluetoothSyncService) : () -> Unit {
        override fun invoke() {
            sync.prepareForConnection()
            sync.startListening()
        }
    }
}
