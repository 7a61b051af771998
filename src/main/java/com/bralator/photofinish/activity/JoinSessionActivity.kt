/*
 * Client screen that accepts the first session connection it is told about, keeps the best time
 * synchronisation for that session, and then watches the session's Firestore document.
 * onConnectionEstablished is the single entry point: the first call stores the session id, sync
 * time, ping and sync mode, switches the UI to the connected state and registers a snapshot
 * listener. Later calls for the same session replace the sync data only when their ping is no
 * worse.
 */
package com.bralator.photofinish.activity

import com.google.firebase.firestore.ListenerRegistration
import a9.TimeSyncMode
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.bralator.photofinish.R
import util.Logger as DebugLog
import t8.ClientSessionActivity
import w8.SessionListener

class JoinSessionActivity : ClientSessionActivity() {

    var sessionId: String = ""

    var syncTime: Long = -1L
    var ping = Long.MAX_VALUE
    var timeSyncMode = TimeSyncMode.SNTP
    lateinit var connectionStatusTextView: TextView
    lateinit var connectedToSessionTextView: TextView
    lateinit var progressBar: ProgressBar
    lateinit var imageViewCheck: ImageView
    lateinit var hintTextView: TextView
    val registrations = ArrayList<ListenerRegistration>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_session)
        DebugLog.log("bluetyp7", "deviceID: $deviceID")
        connectionStatusTextView = findViewById(R.id.textViewStatus)
        connectedToSessionTextView = findViewById(R.id.textViewSuccess)
        hintTextView = findViewById(R.id.textViewHint)
        imageViewCheck = findViewById(R.id.check)
        progressBar = findViewById(R.id.progressBar)
    }

    override fun onConnectionEstablished(sessionId: String, syncTime: Long, newPing: Long, mode: Char, timeSyncMode: TimeSyncMode) {
        DebugLog.log("correcttyp", "connectionEstablished, timeSyncMode: $timeSyncMode, newPing: $newPing, oldPing: $ping")
        val pingInMS = newPing / (1000 * 1000)
        // The first accepted connection arrives while sessionId still has its initial value; from
        // then on the session is fixed.
        if (this.sessionId == "") {
            this.sessionId = sessionId
            this.syncTime = syncTime
            this.ping = newPing
            this.timeSyncMode = timeSyncMode

            val textViewStartAtHost = findViewById<TextView>(R.id.textViewStartAtHost)
            connectedToSessionTextView.text = getString(R.string.successfully_connected)
            connectionStatusTextView.text = getString(R.string.you_can_start)
            textViewStartAtHost.visibility = View.VISIBLE
            imageViewCheck.setImageResource(R.drawable.excellent_accuracy)
            connectionStatusTextView.visibility = View.GONE
            hintTextView.visibility = View.GONE
            progressBar.visibility = View.GONE
            imageViewCheck.visibility = View.VISIBLE

            val scoresRef = FirebaseFirestore.getInstance().collection("sessions").document(sessionId)
            // The snapshot listener on sessions/<sessionId> gets registrations.size as read before
            // add, so its index matches its slot in the list: 0 for the first.
            registrations.add(scoresRef.addSnapshotListener(SessionListener(this, registrations.size, sessionId, mode)))
        } else if (this.sessionId != sessionId) {
            DebugLog.log("bluetyp7", "Wrong Session, abort")
        } else {
            // An equal or lower ping wins: with 4,000,000 stored, 3,000,000 updates the sync time,
            // ping and mode, while 5,000,000 is dropped.
            if (newPing > ping) {
                DebugLog.log("bluetyp7", "newPing > ping, abort")
            } else {
                DebugLog.log("bluetyp7", "Updating Device Synchronisation")
                this.syncTime = syncTime
                this.ping = newPing
                this.timeSyncMode = timeSyncMode
                connectedToSessionTextView.text = getString(R.string.successfully_connected)
            }
        }
    }

    companion object {
        const val UNSET_CODE = 0
    }

}
