package com.bralator.photofinish.view.ongoingsession

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ble.SnapshotDispatcher
import app.data.AnalysisFrame
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.UUID

/**
 * A run screen that may be one of several devices of a run (extra "sessionID"): each device
 * reports the start it takes and the crossings it detects in the run's cloud document, and takes
 * the other devices' reports into its own run.
 */
abstract class OngoingSessionActivity : SessionActivity() {
    /** Each report of the other devices' times, as the cloud sent it. */
    @JvmField
    val resultLists: MutableList<List<DocumentSnapshot>> = ArrayList()
    private var registration: ListenerRegistration? = null

    /** The reports of the run, on the time server's clock; null for a run of this device alone. */
    private var results: CollectionReference? = null

    /** This device's clock less the time server's (extra "syncTime"). */
    private var syncTime = 0L

    /** Marks this screen's own reports; the others' are each taken once. */
    private val reporter = UUID.randomUUID().toString()
    private val readReports = HashSet<String>()

    /** The times of the run, as a fragment lists them. */
    class MyFragment : Fragment() {
        @JvmField
        val times = ArrayList<TimeEntry>()
    }

    class TimeEntry(@JvmField val timestamp: Long)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionId = intent.getStringExtra("sessionID") ?: return
        syncTime = intent.getLongExtra("syncTime", 0L)
        results = FirebaseFirestore.getInstance().collection("sessions").document(sessionId).collection("results")
        registration = results!!.addSnapshotListener(SnapshotDispatcher(this, 3))
    }

    /** The start this device takes, and each crossing it detects in a run, go to the other devices. */
    override fun startRun(timestamp: Long) {
        super.startRun(timestamp)
        report("start", timestamp)
    }

    override fun onFinishDetected(timestamp: Long, autoDetected: Boolean, originalFrame: AnalysisFrame?, cropFrame: AnalysisFrame?) {
        if (startTimestamp != null) report("crossing", timestamp)
        super.onFinishDetected(timestamp, autoDetected, originalFrame, cropFrame)
    }

    private fun report(kind: String, timestamp: Long) {
        results?.add(hashMapOf("device" to reporter, "kind" to kind, "time" to timestamp - syncTime))
    }

    /** The other devices' new reports, in the order of their times: a start starts the run here, a crossing is its split. */
    fun readResults() {
        val reports = resultLists.last().filter { it.get("device") != reporter && readReports.add(it.id) }
        for (report in reports.sortedBy { it.get("time") as Long }) {
            val time = report.get("time") as Long + syncTime
            if (report.get("kind") == "start") super.startRun(time)
            else if (startTimestamp != null) super.onFinishDetected(time, false, null, null)
        }
    }

    override fun onDestroy() {
        registration?.remove()
        super.onDestroy()
    }
}
