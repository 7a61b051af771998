/*
 * Reacts to updates of a session document that a joining device listens to. It ignores snapshots
 * for a holder that is no longer in the activity's sessionHolders, and it also ignores cached or
 * missing documents. A deleted session removes the listener, shows a toast and closes the
 * activity. A started session removes the listener, rebuilds the shared athlete settings from the
 * document, computes this device's sync time and launches the session screen. Before that launch,
 * microphone based starts on this device need a current calibration, otherwise a dialog is shown
 * first.
 */
package app.ble

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.data.DeviceConstants
import app.data.MinutesSeconds
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.bralator.photofinish.R
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.AthletePause
import com.bralator.photofinish.view.connection.JoinSessionActivity
import com.bralator.photofinish.view.ongoingsession.BasicAndAdvancedModeActivity
import com.bralator.photofinish.view.ongoingsession.SeriesModeActivity
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment
import common.ConnectionType
import util.DialogBuilder
import com.bralator.photofinish.model.SessionMode
import app.settings.AthleteSettings.StartType
import app.settings.SessionConfigurationHolder
import util.Logger

class SessionSnapshotListener(
    val listenerId: Int,
    val activity: JoinSessionActivity,
    val holder: FirestoreSessionHolder
) : EventListener<DocumentSnapshot> {
    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            Logger.log("bluetyp7", "Listen failed.: $error")
            return
        }
        Logger.log("bluetyp7", "eventListener id: $listenerId called")
        // Only holders still listed in activity.sessionHolders are handled; for any other holder
        // the method returns at once.
        if (!activity.sessionHolders.contains(holder)) {
            return
        }
        Logger.log("bluetyp7", "snapshot.metadata.isFromCache: " + snapshot?.metadata?.isFromCache)

        // Cache-only snapshots are skipped, so only server-confirmed state can end or start the
        // session; a null or non-existent document goes to the else branch.
        if (snapshot != null && snapshot.exists() && !snapshot.metadata.isFromCache) {
            Logger.log("bluetyp15", "snapshot.data!!: " + snapshot.data!!)
            if (snapshot.data!!["deleted"] == true) {
                // The registration and the holder are removed first, so a deleted or started
                // session is handled only once.
                holder.registration!!.remove()
                activity.sessionHolders.remove(holder)
                Toast.makeText(
                    activity,
                    activity.getString(R.string.session_terminated),
                    Toast.LENGTH_LONG
                ).show()

                activity.finish()
            } else if (snapshot.data!!["started"] == true) {
                holder.registration!!.remove()
                activity.sessionHolders.remove(holder)
                val deviceNames: ArrayList<String>
                // Starts from the activity's own sync time; only a BLE connection adds a
                // per-device correction.
                val mainSyncTime = activity.syncTime
                var syncTime = mainSyncTime
                if (activity.connectionType == ConnectionType.BLE) {
                    Logger.log(
                        "bluetyp7",
                        "id: " + listenerId + " snapshot.id: " + snapshot.id + " deviceIdForJoining: " + activity.deviceIdForJoining
                    )
                    val bleTimeCorrections = snapshot.data!!["bleTimeCorrections"] as HashMap<String, Long>
                    // Corrects the host's sync time by this device's BLE offset and half the round trip
                    try {
                        // Example: syncTime 1000, correction 20 and ping 31 give 1000 + 20 + 15 =
                        // 1035, because ping / 2 is Long integer division. A missing entry throws
                        // on !!, which returns without launching; the listener was already removed
                        // above, so no later snapshot comes back here.
                        syncTime += bleTimeCorrections[activity.deviceIdForJoining]!! + activity.ping / 2
                    } catch (e: NullPointerException) {
                        Logger.log("bluetyp7", "NullPointerException in bleTimeCorrections[deviceIdForJoining]!!")
                        return
                    }
                }
                deviceNames = snapshot.data!!["deviceNames"] as ArrayList<String>
                // Documents without detectionMode use 0.
                val detectionMode: Long =
                    if (snapshot.data!!.containsKey("detectionMode")) snapshot.data!!["detectionMode"] as Long else 0L
                val bundle = Bundle()
                val athleteSettings = SessionConfigurationHolder.settings
                val sessionData = snapshot.data!!
                // Each pause entry needs name, number and id; minutes and seconds are read only
                // when minutes exists, otherwise the pause has a null duration.
                val serializedPauses = sessionData["athletePauseElements"] as ArrayList<HashMap<String, Any>>
                with (athleteSettings) {
                    // Overwrites the shared settings object in place; athletePauses is cleared
                    // first so that pauses from an earlier session do not remain.
                    athletePauses.clear()
                    athletePauses.addAll(
                        serializedPauses.map { pauseData ->
                            AthletePause(
                                Athlete(
                                    pauseData["name"] as String,
                                    (pauseData["number"] as Long).toInt(),
                                    pauseData["id"] as String
                                ),
                                if (pauseData.containsKey("minutes")) MinutesSeconds(
                                    (pauseData["minutes"] as Long).toInt(),
                                    (pauseData["seconds"] as Long).toInt()
                                ) else null
                            )
                        }
                    )
                    // valueOf throws IllegalArgumentException for a name that is not in
                    // SessionMode; the same applies to StartType below.
                    mode = SessionMode.valueOf(sessionData["mode"] as String)
                    minOnYourMarksDelayMillis =
                        sessionData["min_onYourMarks_set_delay_millis"] as Long
                    maxOnYourMarksDelayMillis =
                        sessionData["max_onYourMarks_set_delay_millis"] as Long
                    minSetGoDelayMillis = sessionData["min_set_go_delay_millis"] as Long
                    maxSetGoDelayMillis = sessionData["max_set_go_delay_millis"] as Long
                    beepDelay = sessionData["beepDelay"] as Long
                    // The document names the starting device by id: if it equals this device's
                    // join id, takeIf yields null and THIS_DEVICE is used, otherwise the remote id
                    // is kept.
                    startDevice = (sessionData["selectedStartingDeviceId"] as String)
                        .takeIf { it != activity.deviceIdForJoining } ?: DeviceConstants.THIS_DEVICE
                    startType = StartType.valueOf(sessionData["startType"] as String)
                    // The !! turns a null from Logger.getInt into a NullPointerException, so all
                    // four of these keys must resolve.
                    numberOfTimingsPerRun = Logger.getInt("numberOfTimingsPerRun", sessionData)!!
                    numberOfSeries = Logger.getInt("numberOfSeries", sessionData)!!
                    seriesBreakSeconds = Logger.getInt("seriesBreakSeconds", sessionData)!!
                    startGunThreshold = Logger.getInt("startGunThreshold", sessionData)!!
                }
                bundle.putLong("detectionMode", detectionMode)
                bundle.putString("sessionID", activity.sessionId)
                Logger.log("correcttyp", "putting ping: "+activity.ping)
                // This syncTime already includes the BLE correction, and ping is also passed on
                // its own.
                bundle.putLong("syncTime", syncTime)
                bundle.putLong("ping", activity.ping)
                bundle.putChar("mode", activity.modeChar)
                bundle.putBoolean("isRelay", true)
                bundle.putSerializable("deviceNames", deviceNames)
                bundle.putBoolean("skipAlignMode", activity.skipAlignMode)
                bundle.putBoolean(
                    "pauseDetectionInNextSession",
                    activity.pauseDetectionInNextSession
                )

                // CUSTOM_TRAINING opens the series screen; every other mode uses
                // BasicAndAdvancedModeActivity.
                val targetIntent = when (SessionConfigurationHolder.settings.mode) {
                    SessionMode.CUSTOM_TRAINING -> Intent(activity, SeriesModeActivity::class.java)
                    else -> Intent(activity, BasicAndAdvancedModeActivity::class.java)
                }
                targetIntent.putExtras(bundle)

                // Microphone based starts on this device need a calibrated microphone
                with(SessionConfigurationHolder.settings) {
                    if ((startType == StartType.START_GUN_DETECTION ||
                                startType == StartType.BEEP ||
                                startType == StartType.READY_SET_GO ||
                                startType == StartType.THUMB) &&
                        startDevice == DeviceConstants.THIS_DEVICE
                    ) {
                        // When the calibration is missing or outdated, the dialog's dismiss starts
                        // the target with startActivity and the method returns, so on that path
                        // sessionIdUpdater is not set and launcher is not used.
                        if (!CalibrationFragment.isMicCalibrated(activity)) {
                            DialogBuilder(activity)
                                .setTitle(activity.getString(R.string.calibrate_mic_dialog_title))
                                .setMessage(activity.getString(R.string.calibrate_mic_dialog_message))
                                .setOnDismissListener { activity.startActivity(targetIntent) }
                                .setPositiveButton(activity.getString(R.string.ok)) { dialog, i -> dialog.cancel() }
                                .show()
                            return
                        }
                        if (CalibrationFragment.isCalibrationOutdated(activity)) {

                            DialogBuilder(activity)
                                .setTitle(activity.getString(R.string.calibrate_mic_dialog_title))
                                .setMessage(activity.getString(R.string.calibrate_mic_dialog_message_update))
                                .setOnDismissListener { activity.startActivity(targetIntent) }
                                .setPositiveButton(activity.getString(R.string.ok)) { dialog, i -> dialog.cancel() }
                                .show()
                            return
                        }
                    }
                }
                // The updater is installed only on the direct launch path; launcher hands the
                // result to ResultCallbackDispatcher with code 22.
                activity.sessionIdUpdater = SessionIdUpdater(activity)
                activity.launcher.launch(targetIntent)
            }
        } else {
            // Reached for null, non-existent or cache-only snapshots, and nothing changes.
            Log.d("Progress", "Current data: null")
        }
    }
}
