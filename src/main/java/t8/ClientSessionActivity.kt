/*
 * Joins a run from another device. In onCreate, a background thread syncs the clock through
 * SntpClient. Back on the UI thread, it then listens to the Firestore "sessions" collection. The
 * first document that has a host and "started" equal to false is joined: the listener is removed,
 * this device is added to the document's devices, and the subclass gets onConnectionEstablished.
 * The thread writes clockOffset and clockDelay before the listener is registered, so each join
 * reads the synced values.
 */
package t8

import a9.TimeSyncMode
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core3.SntpClient
import app.data.DeviceConstants
import app.util.DelayUtils
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

/**
 * The older version's joining device: it syncs its clock with the time server, then joins the
 * first run that a host has opened and not yet started.
 */
abstract class ClientSessionActivity : AppCompatActivity(), SntpClient.SntpCallback {
    /**
     * A new random id for each activity instance, so the same phone joins under a different id
     * each time.
     */
    val deviceID = DeviceConstants.DEVICE_ID_PREFIX + DelayUtils.randomString(20)
    /**
     * Stays at -1 when the sync fails, and is passed on as it is.
     */
    private var clockOffset = -1L
    private var clockDelay = 0L
    private var search: ListenerRegistration? = null

    /** Joined run [sessionId]: this clock less the time server's, and the round trip it took. */
    abstract fun onConnectionEstablished(sessionId: String, syncTime: Long, newPing: Long, mode: Char, timeSyncMode: TimeSyncMode)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Thread {
            val client = SntpClient(this)
            if (client.syncClock()) {
                // The current nanoTime less the server offset that SntpClient reports.
                clockOffset = System.nanoTime() - client.offsetNanos
                clockDelay = client.delayNanos
            }
            // The Firestore listener must be registered on the UI thread, and only while the
            // activity is still alive.
            runOnUiThread { if (!isDestroyed) search = FirebaseFirestore.getInstance().collection("sessions").addSnapshotListener { snapshot, _ -> join(snapshot) } }
        }.start()
    }

    /**
     * Removes the listener in case no run was joined before the screen closed.
     */
    override fun onDestroy() {
        search?.remove()
        super.onDestroy()
    }

    private fun join(snapshot: QuerySnapshot?) {
        // "started" must be exactly false, so a document without that field is never joined.
        val open = snapshot?.documents?.firstOrNull { it.get("hostDeviceID") != null && it.get("started") == false } ?: return
        // The listener is removed before joining, so later snapshots cannot join a second run.
        search?.remove()
        search = null
        // arrayUnion adds the name and id entry only when an equal entry is not already in
        // "devices".
        FirebaseFirestore.getInstance().collection("sessions").document(open.id).update("devices", FieldValue.arrayUnion(mapOf("name" to DelayUtils.getDeviceName(), "id" to deviceID)))
        // The mode is the first character of the document's "mode" field, or 'F' when the field is
        // missing.
        onConnectionEstablished(open.id, clockOffset, clockDelay, (open.get("mode") as String? ?: "F")[0], TimeSyncMode.SNTP)
    }

    /**
     * Left empty, since onCreate reads the result from the client's fields after syncClock.
     */
    override fun onResult(offsetNanos: Long?, delayNanos: Long?) {}

    override fun onError(e: Exception) {}
}
