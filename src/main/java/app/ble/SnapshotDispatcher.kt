/*
 * Routes each Firestore snapshot event to one of four screens by the integer kind fixed at
 * construction, casting the shared owner to that screen's type before touching its state. Kinds 0
 * and 1 read a single document: kind 0 turns connection entries into device connections and
 * disconnects, and kind 1 records at most one new reverse sync measurement per event. Kind 2 and
 * all other values read query results and append the document list to the owner's resultLists;
 * only the last branch then calls readResults. Every branch does nothing when an error is reported
 * or no snapshot arrives.
 */
package app.ble

import camera.CameraActivity
import util.Logger
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.bralator.photofinish.view.ongoingsession.CommunicationActivity
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity

/**
 * Firestore snapshot listener shared by several screens. [kind] selects which
 * [owner] the snapshot is handed to.
 *
 * Kind values:
 *  - 0     BluetoothSyncService   waits for BLE connection entries (initWaitForBleOnlineConnection)
 *  - 1     BleSyncActivity        picks up reverse sync entries for the current host
 *  - 2     CommunicationActivity  collects query results
 *  - other OngoingSessionActivity collects query results
 */
class SnapshotDispatcher(
    val owner: CameraActivity,
    val kind: Int,
) : EventListener<Any?> {

    /**
     * Value is typed Any? so one listener class can serve both document and query registrations.
     * Each branch casts it to the shape its kind expects, so the kind must match both the query
     * type it is registered on and the owner's actual class, or the cast throws.
     */
    override fun onEvent(value: Any?, error: FirebaseFirestoreException?) {
        when (kind) {
            0 -> {
                // BluetoothSyncService.initWaitForBleOnlineConnection
                val sync = owner as BluetoothSyncService
                val snapshot = value as DocumentSnapshot?
                if (error == null && snapshot != null) {
                    Logger.debug("bluetyp", "initWaitForBleOnlineConnection (snapshot != null)")
                    // Reading the flag as a boxed Boolean lets a missing field come back as null,
                    // which the == true test below treats as false.
                    val bluetoothProblem = snapshot.get("bluetoothProblem", Boolean::class.javaObjectType)
                    // The restart path runs only while no device is connected; once one is, a set
                    // flag is ignored and the entries below are processed as usual.
                    if (bluetoothProblem == true && sync.connectedDevices.isEmpty()) {
                        sync.prepareForConnection()
                        sync.startListening()
                        // Listening is restarted: the flag no longer holds back later devices' entries.
                        sync.sessionDocument?.update("bluetoothProblem", false)
                        sync.bluetoothStateReceiver.register(sync, BluetoothSyncService.BluetoothOnCallback(sync))
                        // Returning here skips any connection entries carried by this same
                        // snapshot.
                        return
                    }
                    if (snapshot.contains("bleConnectionEntries")) {
                        Logger.debug(
                            "bluetyp",
                            "initWaitForBleOnlineConnection snapshot.contains(\"bleConnectionEntries\")",
                        )
                        // Each entry is read as a map holding deviceId, deviceName, syncTime, ping
                        // and optionally disconnected; syncTime and ping must be Long values or
                        // the casts at addConnection fail.
                        val connectionEntries = snapshot.get("bleConnectionEntries")
                            as ArrayList<HashMap<String, Any>>
                        for (entry in connectionEntries) {
                            // connectedDeviceIds works as a seen-set across events, so an entry
                            // handled in an earlier snapshot is not connected again when the whole
                            // array is delivered anew.
                            val connectedIds = sync.connectedDeviceIds
                            if (entry["deviceId"] !in connectedIds) {
                                connectedIds.add(entry["deviceId"] as String)
                                Logger.debug("bluetyp", "initWaitForBleOnlineConnection connectionEstablished")
                                // Number devices that share a name with an earlier, different device
                                var deviceNumberAsItemFound = 1
                                // Counts earlier entries in array order that share this name but
                                // carry a different id, stopping at the first map equal to this
                                // entry. Example: A(Cam, id 1), B(Cam, id 2), C(Cam, id 3) are
                                // labelled Cam, Cam 2 and Cam 3.
                                for (candidate in connectionEntries) {
                                    if (candidate == entry) break
                                    if (candidate["deviceName"] == entry["deviceName"]
                                        && candidate["deviceId"] != entry["deviceId"]
                                    ) {
                                        deviceNumberAsItemFound++
                                    }
                                }
                                val label: String = if (deviceNumberAsItemFound > 1) {
                                    "${entry["deviceName"]} $deviceNumberAsItemFound"
                                } else {
                                    entry["deviceName"] as String
                                }
                                sync.addConnection(
                                    entry["syncTime"] as Long,
                                    entry["ping"] as Long,
                                    label,
                                    entry["deviceId"] as String,
                                )
                            }
                            // Disconnect handling does not depend on the connect step, so an entry
                            // that is both new and disconnected is connected and then disconnected
                            // in the same pass.
                            if (entry["disconnected"] == true) {
                                val disconnectedIds = sync.disconnectedDeviceIds
                                // disconnectedDeviceIds makes handleDisconnect run once per id,
                                // however many later snapshots still mark that entry as
                                // disconnected.
                                if (entry["deviceId"] !in disconnectedIds) {
                                    disconnectedIds.add(entry["deviceId"] as String)
                                    sync.handleDisconnect(entry["deviceId"] as String)
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                // BleSyncActivity: reverse sync entries for the current host
                val activity = owner as BleSyncActivity
                val snapshot = value as DocumentSnapshot?
                if (error != null || snapshot == null) return

                // Data is null when the document does not exist, and then nothing is read.
                val data = if (snapshot.exists()) snapshot.data else null
                if (data != null && data.containsKey("reverseSyncs")) {
                    Logger.debug("bluetypJoinService", "data.containsKey(reverseSyncs)")
                    // Each element is read as a map with hostingId and the three Long fields
                    // below; a field of another type fails at its cast.
                    val reverseSyncs = data["reverseSyncs"] as ArrayList<HashMap<String, Any>>
                    for (entry in reverseSyncs) {
                        // Entries written for another host are skipped without being checked or
                        // recorded.
                        if (entry["hostingId"] != activity.bleHostService.hostingId) continue
                        val joiningDeviceTime = entry["joiningDeviceTime"] as Long
                        val hostingDeviceTime = entry["hostingDeviceTime"] as Long
                        val ping = entry["ping"] as Long
                        var isNew = true
                        // An entry counts as already recorded when its joining device time equals
                        // some recorded readTime; the hosting time and ping are not compared.
                        for (recorded in activity.synchronizationDataList) {
                            if (recorded.readTime == joiningDeviceTime) {
                                isNew = false
                                break
                            }
                        }
                        if (isNew) {
                            Logger.debug("bluetypJoinService", "reverseSync found, ping: $ping")
                            activity.synchronizationDataList.add(
                                BleSyncActivity.SyncEntry(joiningDeviceTime, hostingDeviceTime, ping, true),
                            )
                            // Runs after the list already holds the new entry, so each accepted
                            // measurement is included in what this call sees.
                            activity.submitBestPing(false, null)
                            // Only the first new entry for this host is taken from a snapshot;
                            // entries already recorded are passed over.
                            break
                        }
                    }
                }
            }
            2 -> {
                // CommunicationActivity
                val activity = owner as CommunicationActivity
                val snapshots = value as QuerySnapshot?
                if (error != null || snapshots == null || snapshots.metadata.isFromCache) return
                val documents = snapshots.documents
                // Each accepted event appends one whole document list; nothing here clears or
                // replaces earlier lists.
                activity.resultLists.add(documents)
            }
            else -> {
                // OngoingSessionActivity
                val activity = owner as OngoingSessionActivity
                val snapshots = value as QuerySnapshot?
                if (error != null || snapshots == null) return
                val documents = snapshots.documents
                activity.resultLists.add(documents)
                // Called after the append, so the list from this event is already in resultLists
                // when it runs.
                activity.readResults()
            }
        }
    }
}
