package com.bralator.photofinish.view.ongoingsession

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ble.SnapshotDispatcher
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * A run screen that may be one of several devices of a run (extra "sessionID"): it collects the
 * times the other devices report in the run's cloud document.
 */
abstract class OngoingSessionActivity : SessionActivity() {
    /** Each report of the other devices' times, as the cloud sent it. */
    @JvmField
    val resultLists: MutableList<List<DocumentSnapshot>> = ArrayList()
    private var registration: ListenerRegistration? = null

    /** The times of the run, as a fragment lists them. */
    class MyFragment : Fragment() {
        @JvmField
        val times = ArrayList<TimeEntry>()
    }

    class TimeEntry(@JvmField val timestamp: Long)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionId = intent.getStringExtra("sessionID") ?: return
        registration = FirebaseFirestore.getInstance().collection("sessions").document(sessionId).collection("results")
            .addSnapshotListener(SnapshotDispatcher(this, 3))
    }

    override fun onDestroy() {
        registration?.remove()
        super.onDestroy()
    }
}
