/*
 * Base for session activities that must confirm GPS, Bluetooth and Internet access before going
 * on. On creation it picks the clock that matches the camera's frame timestamps, starts an SNTP
 * sync on a new thread and fetches the Bluetooth adapter. The checks run as a chain: GPS first,
 * then Bluetooth, then a server read from Firestore, and only a successful read reaches the
 * subclass's onConnectionVerified. Settings screens and onResume pass control between steps, using
 * gpsSettingsOpened, bluetoothEnableRequested and firstResume to know where to continue.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import app.core3.SntpSyncTask
import app.core3.SuccessCallbackDispatcher
import app.callbacks.ResultCallbackDispatcher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import camera.CameraActivity
import com.google.firebase.firestore.DocumentReference
import com.bralator.photofinish.R
import common.CancelTaskCallback
import tasks.CancelableTask
import util.CancellableTask
import util.DialogBuilder
import app.firebase.FirebaseHolder
import oblanex.AppSettings
import util.Logger
import java.util.LinkedList

abstract class MultiSessionActivity : CameraActivity() {
    /**
     * Set by DialogClickListener when it opens location settings; onResume clears it and re-runs
     * checkGpsStatus instead of its Bluetooth step.
     */
    var gpsSettingsOpened = false
    /**
     * Tasks scheduled by onResume and checkInternetConnection are appended here; nothing in this
     * class removes them.
     */
    val pendingTasks = LinkedList<CancellableTask<*>>()
    val pendingListeners = LinkedList<ListenerRegistration>()
    lateinit var bluetoothAdapter: BluetoothAdapter
    @JvmField
    var sessionId: String? = null
    var skipAlignMode = false
    var pauseDetectionInNextSession = false
    var sessionIdUpdater: ((String, Boolean) -> Any?)? = null

    /**
     * Set to true just before each checkInternetConnection call and back to false by
     * promptLocationActivation.
     */
    var checkingInternet = false
    var bluetoothEnableRequested = false
    var firstResume = true
    var paused = false
    var clockSource = 0
    @JvmField
    var lastSyncTime = -1L
    lateinit var bluetoothStateReceiver: BluetoothStateReceiver


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Log.d("HODENSACK", "onPause()")
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        val characteristics = cameraManager
            .getCameraCharacteristics(CameraActivity.cameraId(cameraManager, AppSettings.useFrontCamera))
        val timestampSource = characteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)
        // A REALTIME timestamp source means camera frame timestamps use the elapsedRealtimeNanos
        // base, so clockSource 1 makes currentTimeStamp use that clock too; otherwise the default
        // 0 keeps System.nanoTime.
        if (timestampSource != null && timestampSource == CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
            clockSource = 1
        }
        Log.d("debugtmp", "getSNTPTime")
        // Must follow the clock choice above, because SntpSyncTask is built with the clockSource
        // value read at this point.
        Thread(SntpSyncTask(SntpTimeListener(this), clockSource)).start()
        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        bluetoothStateReceiver = BluetoothStateReceiver()
    }

    /**
     * Asks the user to enable location. If the GPS is enabled, checks for Bluetooth activation
     * and when that is also done the Internet connection is checked.
     */
    fun promptLocationActivation() {
        checkingInternet = false
        checkGpsStatus(
            getString(R.string.location_must_be_activated),
            getString(R.string.okay_I_will_enable)
        )
    }

    /**
     * Null while sessionId is unset; otherwise a new reference to sessions/<sessionId> is built on
     * each read.
     */
    val sessionDocument: DocumentReference? get() = sessionId?.let { FirebaseHolder.firestore.collection("sessions").document(it) }

    override fun onPause() {
        super.onPause()
        paused = true
        Logger.log("bluetyp45", "MultiSessionActivity.onPause()")
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseListeners()
    }

    abstract fun releaseListeners()

    override fun onResume() {
        super.onResume()
        // Returning from location settings: GPS is checked again with the "still not activated"
        // message and the Bluetooth step is skipped for this resume.
        if (gpsSettingsOpened) {
            gpsSettingsOpened = false
            checkGpsStatus(getString(R.string.gps_still_not_activated), getString(R.string.ok))
            return
        }
        Log.d("bluetyp", "onResume")
        // bluetoothEnableRequested is set when the system enable request starts; the first resume
        // after onCreate is skipped. Because the adapter may still be turning on, its state is
        // read after 3000 ms; if it is still off, a dialog appears whose dismiss handler gets flag
        // 1.
        if (bluetoothEnableRequested && !firstResume) {
            bluetoothEnableRequested = false
            Log.d("bluetyp", "val task = postDelayed(3000L)")

            val task = scheduleDelayed(3000L) {
                if (bluetoothAdapter.isEnabled) {
                    checkingInternet = true
                    checkInternetConnection()
                } else
                    DialogBuilder(this)
                        .setMessage(getString(R.string.activate_bluetooth))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok)) { dialog, i -> dialog.cancel() }
                        .setOnDismissListener(DialogDismissHandler(this, 1))
                        .create()
                        .show()
            }
            pendingTasks.add(task)

        }
        firstResume = false
    }

    /**
     * Tries to read from Firestore within 8 seconds; on success onConnectionVerified() is called,
     * otherwise a dialog tells that there is no Internet connection.
     */
    fun checkInternetConnection() {
        Logger.log("bluetyp45", "checkInternet")
        // If no qualifying Firestore result arrives within 8000 ms, this task shows the
        // no-Internet dialog, whose dismiss handler gets flag 0.
        val timeoutTask = scheduleDelayed(8000L) {
            DialogBuilder(this)
                .setMessage(getString(R.string.no_internet))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok)) { dialog, i -> dialog.cancel() }
                .setOnDismissListener(DialogDismissHandler(this, 0))
                .create()
                .show()
        }
        pendingTasks.add(timeoutTask)
        val successTask = CancelableTask { onConnectionVerified() }
        pendingTasks.add(successTask)
        // Source.SERVER skips the local cache, so a cached copy cannot count as a working
        // connection.
        val task = FirebaseHolder.firestore.collection("info").get(Source.SERVER)
        task.addOnSuccessListener(this, SuccessCallbackDispatcher(7, NonEmptyResultCallback(successTask)))
        // Each task's onExecute gets a CancelTaskCallback that holds the other task, which links
        // the timeout path to the success path.
        successTask.onExecute = CancelTaskCallback(timeoutTask)
        timeoutTask.onExecute = CancelTaskCallback(successTask)
    }

    /**
     * Shows a dialog if the GPS is off, otherwise asks to enable Bluetooth or checks the
     * Internet connection.
     */
    fun checkGpsStatus(message: String, positiveButton: String) {
        Logger.log("bluetyp45", "gpsStatusCheck")
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            DialogBuilder(this)
                .setMessage(message)
                .setOnCancelListener { finish() }
                .setPositiveButton(positiveButton, DialogClickListener(this, 0))
                .setNegativeButton(getString(R.string.cancel), DialogClickListener(this, 1))
                .create()
                .show()

        } else if (!bluetoothAdapter.isEnabled) {
            Logger.log("bluetyp45", "promptEnableBluetooth")
            // Request code 1; onResume continues the chain afterwards, not a result callback here.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
            bluetoothEnableRequested = true
        } else {
            checkingInternet = true
            checkInternetConnection()
        }
    }

    /**
     * Returns nanoseconds on the clock chosen in onCreate, so the values match camera frame
     * timestamps when the source is REALTIME.
     */
    fun currentTimeStamp(): Long {
        if (clockSource == 1) {
            return SystemClock.elapsedRealtimeNanos()
        }
        return System.nanoTime()
    }

    class NonEmptyResultCallback(private val task: CancelableTask) : Function1<QuerySnapshot?, Unit> {
        override fun invoke(snapshots: QuerySnapshot?) {
            // Only a snapshot with at least one document counts as proof of a server connection; a
            // null or empty result leaves the timeout to fire.
            if (snapshots != null && snapshots.documents.size > 0)
                task.execute()

        }
    }

    abstract fun onConnectionVerified()

    /**
     * Registered in a property initializer, during construction, which meets the rule that
     * registerForActivityResult is called before the activity starts; results go to
     * ResultCallbackDispatcher with 22.
     */
    val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallbackDispatcher(this, 22))

    abstract fun onBluetoothReady()
}
