package com.bralator.photofinish.view.connection

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import app.ble.BleSyncActivity
import app.ble.FirestoreSessionHolder
import app.ble.SessionSnapshotListener
import app.ble.VideoPreparedListener
import app.firebase.FirebaseHolder
import app.util.DelayUtils
import com.bralator.photofinish.R
import com.google.firebase.firestore.FieldValue
import common.ConnectionType

/**
 * Joins a run that another device hosts: finds the host over Bluetooth, syncs the clock with it
 * (or with a time server when Bluetooth fails), registers in the run's document and waits for
 * the host to start the run, which then opens here too.
 */
class JoinSessionActivity : BleSyncActivity() {
    /** The run documents this device listens to. */
    @JvmField
    val sessionHolders = ArrayList<FirestoreSessionHolder>()

    /** This device's clock when it read the host's clock, and the round trip of that read. */
    @JvmField
    var syncTime = 0L

    @JvmField
    var ping = 0L

    @JvmField
    var connectionType = ConnectionType.BLE

    @JvmField
    var modeChar = 'F'
    lateinit var videoView: VideoView
    private lateinit var statusText: TextView
    private lateinit var loadingView: View

    val deviceIdForJoining: String get() = deviceId

    fun getLoadingView(): View = loadingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join)
        statusText = findViewById(R.id.statusText)
        loadingView = findViewById(R.id.loadingView)
        videoView = findViewById(R.id.videoView)
        videoView.setOnPreparedListener(VideoPreparedListener(this, 0))
        promptLocationActivation()
    }

    override fun onSessionJoined(sessionId: String) {
        statusText.text = getString(R.string.joining_session).replace("[code]", sessionId)
    }

    override fun onSyncComplete(deviceName: String, syncTime: Long, ping: Long, protocolCode: Char, sessionId: String, isFallback: Boolean) {
        this.syncTime = syncTime
        this.ping = ping
        modeChar = protocolCode
        connectionType = ConnectionType.BLE
        this.sessionId = sessionId
        statusText.text = getString(R.string.successfully_connected) + "\n" + deviceName
        joinSession()
    }

    /** Bluetooth failed: the clock comes from the time server, and the host reads this device's entry. */
    override fun onReadyToSync() {
        val sessionId = joinedSessionId ?: return
        this.sessionId = sessionId
        connectionType = ConnectionType.SNTP
        syncTime = lastSyncTime
        FirebaseHolder.firestore.collection("sessions").document(sessionId).update("bleConnectionEntries",
            FieldValue.arrayUnion(hashMapOf("deviceName" to DelayUtils.getDeviceName(), "deviceId" to deviceId, "ping" to 0L,
                "syncTime" to lastSyncTime, "sntp" to true)))
        joinSession()
    }

    override fun onConnectionLost() {
        statusText.text = getString(R.string.bluetooth_connection_is_unstable).replace("[email]", "")
    }

    /** Waits in the run's document for the host's start. */
    fun joinSession() {
        val document = FirebaseHolder.firestore.collection("sessions").document(sessionId ?: return)
        val holder = FirestoreSessionHolder(document)
        val listener = SessionSnapshotListener(sessionHolders.size, this, holder)
        holder.listener = listener
        sessionHolders.add(holder)
        holder.registration = document.addSnapshotListener(listener)
    }

    override fun releaseListeners() {
        sessionHolders.forEach { it.registration?.remove() }
        sessionHolders.clear()
        finish()
    }

    /** A dialog before the run screen closed: [action] opens it; [finishAfter] also leaves this screen. */
    fun handleDismiss(finishAfter: Boolean, action: () -> Unit) {
        action()
        if (finishAfter) finish()
    }

    class DismissAction(private val activity: JoinSessionActivity, private val intent: Intent) : () -> Unit {
        override fun invoke() = activity.launcher.launch(intent)
    }

    class FlaggedDismissAction(private val activity: JoinSessionActivity, private val intent: Intent) : () -> Unit {
        override fun invoke() = activity.startActivity(intent.putExtra("pauseDetectionInNextSession", true))
    }
}
