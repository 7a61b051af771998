/*
 * Joins a timing session that a host advertises over Bluetooth LE and measures this device's clock
 * against the host. A low-latency scan parses each advertisement for a session id and host
 * version, joins when major and minor match, listens to the session's Firestore document and opens
 * a GATT connection. After service discovery the clock characteristic is read, and each read is
 * stored with its request time and ping. submitBestPing then either reconnects for a better sample
 * or writes the lowest-ping entry to the session and reports the device's display name. reconnect
 * and stopScanning share the scanning flag, the gatt handle and the pending task and listener
 * lists; the GATT and scan-result callbacks all check scanning, so after a stop they do nothing.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.Bundle

import util.CancellableTask
import app.util.DelayUtils
import util.DialogBuilder
import util.FeatureFlags
import app.data.DeviceConstants
import app.core3.BleHostService
import app.dialog.DialogButtonListener
import util.Logger
import camera.DialogClickListener
import app.ui.AlertRunnable
import app.version.SemanticVersion

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.bralator.photofinish.R

import java.util.LinkedList

abstract class BleSyncActivity : MultiSessionActivity() {

    /**
     * True only between a successful startScan and the next stopScanning; the GATT and scan-result
     * callbacks return early while it is false.
     */
    private var scanning = false

    /**
     * Handle of the current connection, set on STATE_CONNECTED, disconnected by stopScanning and
     * cleared by reconnect.
     */
    @JvmField
    var gatt: BluetoothGatt? = null

    /**
     * Session taken from an advertisement; it stays set across reconnects and is the Firestore
     * document id used when submitting.
     */
    @JvmField
    var joinedSessionId: String? = null
    /**
     * Set by reconnect to the session being rejoined, so handleScanResult accepts only that
     * session's advertisement; cleared once it rejoins.
     */
    private var lastSessionId: String? = null
    /**
     * Random id built in onCreate; it identifies this device's entry in the session's
     * bleConnectionEntries.
     */
    protected var deviceId: String = ""

    /**
     * 'F' for an advertisement with the pFsF prefix, 'B' for pFsB; stays 'F' until a session is
     * joined.
     */
    @JvmField
    var protocolCode: Char = 'F'

    /**
     * Time at which services were discovered and the read was requested; -1 means no discovery
     * since the last connect, which the 2 s timeout checks.
     */
    private var readRequestTime: Long = -1

    /**
     * Every read sample taken by this activity; it is never cleared, so submitBestPing chooses the
     * best across all reconnects.
     */
    val synchronizationDataList: LinkedList<SyncEntry> = LinkedList()
    /**
     * Gates handleScanResult: true until a session is joined, and set again by reconnect.
     */
    private var awaitingConnection = true

    /**
     * Assigned in onCreate; the stop paths call it, so they must not run before onCreate.
     */
    lateinit var bleHostService: BleHostService

    companion object {
        const val NO_VALUE = 0
    }

    // Device connect call back
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Ignores callbacks arriving after stopScanning, or once synced or before a session is
            // joined. The disconnect that stopScanning asks for still closes its handle.
            if (!scanning) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close()
                }
                return
            }
            if (joinedSessionId == null || synced) {
                return
            }
            val deviceAddress = gatt.device.address
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        this@BleSyncActivity.gatt = gatt
                        // Cleared for each connection, so the timeout below sees this one's discovery.
                        readRequestTime = -1
                        // Triggers onServicesDiscovered
                        gatt.discoverServices()
                        // If no onServicesDiscovered has stamped readRequestTime within 2000 ms,
                        // the connection is dropped and the scan restarts; the task goes into
                        // pendingTasks so stopScanning marks it cancelled.
                        val discoveryTimeout = scheduleDelayed(2000L) {
                            if (readRequestTime == -1L) {
                                Logger.log(
                                    "bluetyp2",
                                    "2 sec timeout, attempting a reconnect"
                                )
                                reconnect(gatt)
                            }
                        }
                        pendingTasks.add(discoveryTimeout)
                        Logger.log("bluetyp", "Successfully connected to $deviceAddress")
                    }
                    // A clean disconnect only frees the handle; no reconnect is started from here.
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        Logger.log("bluetyp", "Successfully disconnected from $deviceAddress")
                        gatt.close()
                    }
                }
            } else {
                Logger.log(
                    "bluetyp",
                    "Error $status encountered for $deviceAddress! Disconnecting..."
                )
                // A failed status, whatever the new state, closes the handle and starts the rescan
                // cycle through reconnect.
                gatt.close()
                reconnect(gatt)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (!scanning) {
                return
            }

            // Stamped before the read is issued, so the ping measured later covers the whole read
            // round trip; a value other than -1 also keeps the discovery timeout from
            // reconnecting.
            readRequestTime = currentTimeStamp()
            Logger.log(
                "bluetyp2", "Request Time of Read: $readRequestTime"
            )

            val textReadUUID =
                FeatureFlags.READ_CHARACTERISTIC_UUID
            Logger.log("bluetyp2", "reading uuid: $textReadUUID")

            // Reads the service through the field, which STATE_CONNECTED set to this same handle.
            val readCharacteristic = this@BleSyncActivity.gatt!!
                .getService(FeatureFlags.SERVICE_UUID)
                ?.getCharacteristic(textReadUUID)
            // A failed discovery, or a device without the clock, gives nothing to read: reconnect.
            if (status != BluetoothGatt.GATT_SUCCESS || readCharacteristic == null) {
                reconnect(gatt)
                return
            }

            this@BleSyncActivity.gatt?.readCharacteristic(readCharacteristic)
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, status: Int
        ) {
            if (!scanning) {
                return
            }
            Logger.log(
                "bluetyp6", "Characteristic uuid has been read: " + characteristic.uuid
            )
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Ping is the time from the read request to this callback, in currentTimeStamp's
                // units; a request at 1000 answered at 1250 gives 250.
                val currPing = currentTimeStamp() - readRequestTime
                Logger.log(
                    "bluetyp4",
                    "Current BLE Ping: $currPing"
                )
                Logger.log(
                    "bluetyp4",
                    "BLE Readtime / SyncTime: $readRequestTime"
                )
                val value = characteristic.value
                // The characteristic bytes become the host clock value through
                // DelayUtils.bytesToLong and are stored as timeOfResponse.
                val syncTime = DelayUtils.bytesToLong(value)
                val entry = SyncEntry(
                    readRequestTime, syncTime, currPing, false
                )
                // Every successful read is kept, even one that later fails the ping checks, so a
                // later attempt can still pick it.
                synchronizationDataList.add(entry)
                Logger.log("bluetyp2", "read value as long: $syncTime")

                Logger.log("bluetyp", "")
                if (joinedSessionId != null && !synced) {
                    Logger.log("bluetyp30", "currPing: $currPing")
                    Logger.log("bluetyp30", "reattemptCount: $reattemptCount")
                    // With reattempt true and no current ping, submitBestPing may count a
                    // reattempt and reconnect when the best ping is too high.
                    submitBestPing(true, null)
                }
            } else if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                // Refused reads, like other failed reads below, are only logged and add no sample.
                Logger.log(
                    "bluetyp",
                    "Read not permitted for " + characteristic.uuid + "!"
                )
            } else {
                Logger.log(
                    "bluetyp",
                    "Characteristic read failed for " + characteristic.uuid + ", error: " + status
                )
            }
        }
    }

    // Parses an advertised session id and host version; joins the session when the versions are compatible
    private fun handleScanResult(result: ScanResult) {
        // Runs only while awaiting a session; after a join, advertisements are ignored until
        // reconnect sets the flag again.
        if (awaitingConnection) {
            var scanText = ""
            try {
                // A missing record or bytes leave scanText with nothing to match, so the result is
                // skipped.
                val bytes = result.scanRecord!!.bytes
                scanText = String(bytes)
            } catch (ignored: Exception) { }
            // Matches a four-character prefix, an 8-character alphanumeric session id and a dotted
            // three-part host version: in "pFsFab12CD341.4.2" the protocol is 'F', the session
            // "ab12CD34" and the version "1.4.2".
            val regex = Regex("(pFsF|pFsB)[a-zA-Z0-9]{8}[0-9]+\\.[0-9]+\\.[0-9]+")
            if (regex.containsMatchIn(scanText)) {
                val match = regex.find(scanText)!!.value
                val protocol = if (match.startsWith("pFsF")) 'F' else 'B'
                val sessionId = match.substring(4, 12)
                val hostVersionName = match.substring(12)
                val ownVersionName = DelayUtils.getAppVersion(this)
                // An unparseable own or host version drops this result silently while the scan
                // keeps running.
                val ownVersion = try {
                    SemanticVersion.parse(ownVersionName)
                } catch (e: Exception) {
                    return
                }
                val hostVersion = try {
                    SemanticVersion.parse(hostVersionName)
                } catch (e: Exception) {
                    return
                }
                // Only major and minor must match, so a host on 1.4.7 and this app on 1.4.2 still
                // join.
                if (ownVersion.major == hostVersion.major && ownVersion.minor == hostVersion.minor) {
                    val previousSessionId = lastSessionId
                    // A first join accepts any session; after a reconnect, other sessions'
                    // advertisements are skipped until the earlier one is seen again.
                    if (previousSessionId == null || previousSessionId == sessionId) {
                        awaitingConnection = false
                        lastSessionId = null
                        // Called before joinedSessionId is assigned, so inside the hook the field
                        // still holds its previous value.
                        onSessionJoined(sessionId)
                        joinedSessionId = sessionId
                        protocolCode = protocol
                        Logger.log("bluetypJoinService", "registerReverseSyncsListener")
                        // The snapshot registration is kept in pendingListeners, so stopScanning
                        // removes it.
                        val registration = FirebaseFirestore.getInstance()
                            .collection("sessions")
                            .document(sessionId)
                            .addSnapshotListener(SnapshotDispatcher(this, 1))
                        pendingListeners.add(registration)
                        Logger.log("bluetyp", "Connecting...")
                        // autoConnect false asks for a direct connection; its events arrive in
                        // gattCallback.
                        result.device.connectGatt(this, false, gattCallback)
                        // timeoutScheduled is never reset in this code, so reconnects and rejoins
                        // schedule no further 20 s timeout.
                        if (!timeoutScheduled) {
                            timeoutScheduled = true
                            scheduleDelayed(20000L, SessionTimeoutAction(this, sessionId))
                        }
                    }
                } else {
                    // On a version mismatch, scanning and hosting stop, connected is set so
                    // onResume skips its checks, and a dialog that cannot be cancelled shows both
                    // versions.
                    stopScanning()
                    bleHostService.stop()
                    connected = true
                    val builder = DialogBuilder(this)
                    builder.setCancelable(false)
                    builder.setTitle(getString(R.string.incompatible_versions))
                    val message = getString(R.string.please_update)
                    builder.setMessage(
                        message.replace("[version1]", ownVersionName)
                            .replace("[version2]", hostVersionName)
                    )
                    builder.setPositiveButton(getString(R.string.ok), DialogClickListener(this, 1))
                    builder.show()
                }
            }
        }
    }

    /**
     * Picks the lowest-ping sample, then returns, reconnects for a better one, gives up with an
     * alert, or submits it. With currPing given, it submits only if the best stored ping is
     * strictly below currPing and skips the retry thresholds; with null the thresholds apply, and
     * reattempt false checks them without reconnecting.
     */
    fun submitBestPing(reattempt: Boolean, currPing: Long?) {
        if (synced) {
            return
        }
        if (synchronizationDataList.isNotEmpty()) {
            // minByOrNull keeps the first of equal pings, so ties go to the earliest sample; the
            // list was just checked to be non-empty.
            val entry = synchronizationDataList.withIndex().minByOrNull { it.value.ping }!!
            val indexOfMinPing = entry.index
            Logger.log(
                "bluetyp30", "indexOfMinPing: $indexOfMinPing"
            )
            val minPingEntry = synchronizationDataList[indexOfMinPing]
            val minPing = minPingEntry.ping

            Logger.log(
                "bluetyp30",
                "minPing: $minPing"
            )
            Logger.log("bluetyp30", "reattemptCount: $reattemptCount")
            if (currPing != null) {
                if (minPing >= currPing) {
                    return
                }
            } else {
                // Thresholds loosen as reattempts are spent: a best ping of 60000000 reconnects
                // until reattemptCount reaches 6; at 6 it fails the first two checks, is not above
                // 100000000, and is submitted.
                if (minPing > 30000000 && reattemptCount < 2) {
                    if (reattempt) {
                        reattemptCount++
                        reconnect(gatt)
                    }
                    return
                }
                if (minPing > 50000000 && reattemptCount < 6) {
                    if (reattempt) {
                        reattemptCount++
                        reconnect(gatt)
                    }
                    return
                }
                if (minPing > 100000000 && reattemptCount < 20) {
                    if (reattempt) {
                        reattemptCount++
                        reconnect(gatt)
                    }
                    return
                }
                // After 20 reattempts, a best ping still at or above 100000000 ends the attempt:
                // an alert whose listener finishes the activity is posted to the UI thread, and
                // scanning and hosting stop.
                if (reattemptCount >= 20 && minPing >= 100000000) {
                    Logger.log(
                        "bluetyp30",
                        "showing Alert: Bluetooth connection is unstable, please restart your phone and try again"
                    )
                    val message = getString(R.string.bluetooth_connection_is_unstable)
                        .replace("[email]", "support@company.example")
                    val listener = ActivityFinisher(this, 1)
                    runOnUiThread(
                        AlertRunnable(
                            this, message, listener, 5
                        )
                    )
                    stopScanning()
                    bleHostService.stop()
                    return
                }
                Logger.log("bluetyp30", "ping check passed, isConnectedViaBle is set to true")
            }
            // Both flags are set before the Firestore write, so later reads return early at the
            // synced checks and the entry is submitted only once. A failed write clears them.
            connected = true
            synced = true
            val readTime = minPingEntry.readTime
            Logger.log("bluetyp30", "readTime: $readTime")
            val timeOfResponse = minPingEntry.timeOfResponse
            Logger.log("bluetyp30", "timeOfResponse: $timeOfResponse")

            val db = FirebaseFirestore.getInstance()
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val deviceName = "$manufacturer $model"

            // The map added to the session's array; arrayUnion adds it only if an equal map is not
            // already in the array.
            val bleEntry = hashMapOf(
                "deviceName" to deviceName,
                "deviceId" to deviceId,
                "ping" to minPing,
                "syncTime" to timeOfResponse
            )

            // Called once the display name is known; it posts SyncRunnable with the chosen sample,
            // then stops scanning and hosting.
            val onSuccess: (String) -> Unit = { deviceName ->
                runOnUiThread(
                    SyncRunnable(
                        this, readTime, minPing, deviceName, minPingEntry
                    )
                )
                stopScanning()
                bleHostService.stop()
            }

            val cancellableTask = CancellableTask(onSuccess)
            // Kept in pendingTasks, so a stopScanning during the Firestore calls marks it
            // cancelled.
            pendingTasks.add(cancellableTask)

            db.collection("sessions")
                .document(joinedSessionId!!)
                .update("bleConnectionEntries", FieldValue.arrayUnion(bleEntry))
                .addOnSuccessListener {

                    Logger.log("bluetyp30", "update bleConnectionEntries success")

                    val docRef = db.collection("sessions").document(joinedSessionId!!)

                    docRef.get()
                        .addOnSuccessListener { document ->

                            Logger.log("bluetyp30", "document(session!!).get() success")
                            
                            // Counts entries with the same deviceName listed before this device's
                            // own entry, starting at 1: with two earlier entries of the same model
                            // the name becomes "Name 3", while the first of a model stays
                            // unnumbered.
                            var sameDeviceNameCount = 1
                            
                            document.get("bleConnectionEntries").let {
                                val list = it as ArrayList<HashMap<String, Any>>
                                for (entry in list) {
                                    if (entry["deviceId"] == bleEntry["deviceId"]) {
                                        break
                                    }
                                    if (entry["deviceName"] == bleEntry["deviceName"]) {
                                        sameDeviceNameCount++
                                    }
                                }
                            }

                            var deviceName = bleEntry["deviceName"].toString()

                            if (sameDeviceNameCount > 1) {
                                deviceName += " $sameDeviceNameCount"
                            }

                            cancellableTask.complete(deviceName)
                        }
                        // The entry is written; without the list the name is shown unnumbered.
                        .addOnFailureListener { cancellableTask.complete(bleEntry["deviceName"].toString()) }

                }
                // The entry is not written: the device reconnects, and its next read submits again.
                .addOnFailureListener {
                    connected = false
                    synced = false
                    reconnect(gatt)
                }
            Logger.log("bluetyp", "adding bleConnectionEntry to session: $joinedSessionId")
        }

    }

    /**
     * Drops the current connection and rescans after 2000 ms; awaitingConnection and lastSessionId
     * make handleScanResult rejoin only the same session. stopScanning cancels earlier pending
     * tasks before the rescan task is added, so that task is the only one left.
     */
    fun reconnect(gatt: BluetoothGatt?) {
        awaitingConnection = true
        lastSessionId = joinedSessionId
        if (gatt != null) {
            try {
                // refresh is not part of the public BluetoothGatt API, so it is called by
                // reflection; a missing method or any failure is only logged.
                gatt.javaClass.getMethod("refresh").invoke(gatt) as Boolean
            } catch (e: Exception) {
                Logger.log("bluetyp", "An exception occurred while refreshing device: $e")
            }
        }
        Logger.log("bluetyp6", "reconnectBle")
        stopScanning()
        // Cleared after stopScanning has asked the old handle to disconnect.
        this.gatt = null
        val task = scheduleDelayed(2000L) {
            startScan()
        }
        pendingTasks.add(task)
    }

    private val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()

    private fun startScan() {
        Logger.log("bluetyp", "startBleScan()")
        try {
            // A null filter list reports every advertisement and handleScanResult filters them by
            // content; scanning becomes true only if startScan does not throw.
            bluetoothAdapter.bluetoothLeScanner.startScan(null, scanSettings, scanCallback)
            scanning = true
        } catch (e: Exception) {
            // A throw from the scanner shows a dialog whose dismissal finishes the activity;
            // connected is set so onResume skips its checks.
            val builder = DialogBuilder(this)
            builder.setTitle(getString(R.string.error))
            builder.setMessage(getString(R.string.activate_bluetooth))
            builder.setOnDismissListener(ActivityFinisher(this, 0))

            builder.setPositiveButton(getString(R.string.ok), DialogButtonListener(21))
            builder.show()
            connected = true
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (!scanning) {
                return
            }
            if (result.scanRecord != null) {
                // Any exception from parsing or joining is swallowed, so one bad advertisement
                // does not end the scan.
                try {
                    handleScanResult(result)
                } catch (ignored: Exception) { }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // Scan failures are only logged, and scanning stays true.
            Logger.log("bluetyp", "onScanFailed()")
        }
    }

    fun stopScanning() {
        Logger.log("bluetyp", "stopScanning")
        // Cleared first, so callbacks already queued return early; the STATE_DISCONNECTED that the
        // disconnect brings then only closes the handle.
        scanning = false
        try {
            gatt!!.disconnect()
        } catch (e: Exception) {
        }
        try {
            bluetoothAdapter.bluetoothLeScanner.stopScan(scanCallback)
        } catch (e: Exception) {
        }
        // Pending delayed tasks are marked cancelled and Firestore listeners removed; both lists
        // are emptied, and each step tolerates a missing gatt or scanner.
        pendingTasks.forEach { cancelableTask -> cancelableTask.cancelled = true}
        pendingTasks.clear()
        pendingListeners.forEach { it.remove() }
        pendingListeners.clear()
    }

    @JvmField
    var autoStart = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new random id on each activity creation, so a recreated activity joins as a new
        // device.
        deviceId = DeviceConstants.DEVICE_ID_PREFIX + DelayUtils.randomString(20)
        Logger.log("bluetyp7", "deviceIdForJoining set to $deviceId")

        // The host service gets only the last 8 characters of the id.
        bleHostService = BleHostService(this, deviceId.takeLast(8), this)
    }

    override fun onResume() {
        super.onResume()
        // onResume never starts the scan itself; startScan runs from onConnectionVerified.
        if (!connected) {
            Logger.log("bluetyp45", "continueConnectionIfNecessary")
            if (paused && checkingInternet) {
                promptLocationActivation()
            }
            return
        }
    }

    /**
     * Starts scanning for a session and the host service together.
     */
    override fun onConnectionVerified() {
        startScan()
        bleHostService.start()
    }

    override fun onBluetoothReady() {
        finish()
    }

    /**
     * One read sample: readTime is when the read was requested, timeOfResponse is the value read
     * from the host, and ping is the round trip; every entry created here has isFallback false.
     */
    data class SyncEntry(val readTime: Long, val timeOfResponse: Long, val ping: Long, val isFallback: Boolean)

    /**
     * Set once the 20 s session timeout is scheduled.
     */
    @JvmField
    var timeoutScheduled = false
    /**
     * Set once an outcome is reached (submission, an error dialog or a version mismatch) and
     * checked by onResume; a failed Firestore write clears it.
     */
    private var connected = false
    /**
     * Counts reconnects made by submitBestPing; it is never reset here, so its limits apply to the
     * whole activity.
     */
    private var reattemptCount = 0
    /**
     * Set when the best sample is submitted; it blocks further submits and makes connection-state
     * callbacks return early.
     */
    @JvmField
    var synced = false

    /**
     * Leaving the screen stops scanning and hosting and drops pending tasks and listeners.
     */
    override fun onPause() {
        super.onPause()
        stopScanning()
        bleHostService.stop()
    }

    /**
     * Hooks for subclasses; of these, only onSessionJoined is called directly in this class.
     */
    abstract fun onSyncComplete(deviceName: String, syncTime: Long, ping: Long, protocolCode: Char, sessionId: String, isFallback: Boolean)
    abstract fun onConnectionLost()
    abstract fun onSessionJoined(sessionId: String)
    abstract fun onReadyToSync()
}
