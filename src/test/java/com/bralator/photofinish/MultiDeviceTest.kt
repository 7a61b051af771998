package com.bralator.photofinish

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ble.BluetoothSyncService
import app.core3.AccessManager
import app.core3.BleHostService
import app.core3.SessionRepository
import app.firebase.FirebaseHolder
import app.settings.AthleteSettings
import app.settings.SessionConfigurationHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.AthletePause
import com.bralator.photofinish.view.connection.JoinSessionActivity
import com.bralator.photofinish.view.ongoingsession.BasicAndAdvancedModeActivity
import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import sntp.SntpServer
import util.FeatureFlags
import java.nio.ByteBuffer
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** A run on several devices: a host, and devices that join it over Bluetooth or the time server. */
@RunWith(RobolectricTestRunner::class)
class MultiDeviceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    private val sessions = FirebaseFirestore.getInstance().collection("sessions")
    private lateinit var timeServer: SntpServer
    /** The time server's clock, UTC, runs with the phones' realtime clock, as on real phones. */
    private val utcLessRealtime = Instant.now().let { it.epochSecond * 1_000_000_000 + it.nano } - SystemClock.elapsedRealtimeNanos()
    private val hostDevice get() = adapter.getRemoteDevice("00:11:22:33:44:55")

    @Before
    fun devicesReady() {
        timeServer = SntpServer(Integer.getInteger("photofinish.sntp.port")) { utcLessRealtime + SystemClock.elapsedRealtimeNanos() }
        Screens.onboarded()
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The internet check reads the info collection from the server.
        FirebaseFirestore.getInstance().collection("info").document("version").set(mapOf("newestVersion" to 1L))
        SessionConfigurationHolder.settings = AthleteSettings()
    }

    @After
    fun cleanUp() {
        timeServer.close()
        BillingClient.removePurchasesForTest()
        FirebaseFirestore.getInstance().collection("info").document("version").delete()
    }

    private fun host(): ConfigurationActivity {
        BillingClient.addPurchaseForTest(Purchase(BillingClient.ProductType.SUBS, "photofinishpro_unlimited", "t1"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Screens.waitFor { !AccessManager.isFreeAccess() }
        val host = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        host.getMultiSwitch().performClick()
        Screens.waitFor { host.sessionCode?.let { sessions.document(it).get().result.exists() } == true }
        return host
    }

    private fun join(): JoinSessionActivity {
        val join = Robolectric.buildActivity(JoinSessionActivity::class.java).setup().get()
        Screens.waitFor { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        return join
    }

    /** The host's advertisement (kind F), or a joined phone's (kind E, from [device]), reaches the devices' scans. */
    private fun advertise(code: String, version: String = BuildConfig.VERSION_NAME, kind: Char = 'F', device: BluetoothDevice = hostDevice) {
        val text = ("pFs" + kind + code + version).toByteArray()
        val bytes = byteArrayOf((text.size + 3).toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()) + text
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        val result = ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        ShadowLooper.idleMainLooper()
    }

    /** The host's GATT server answers a read of its clock, as its BleHostService does. */
    private fun hostClockAnswer(host: ConfigurationActivity): ByteArray {
        val service = BluetoothSyncService::class.java.getDeclaredField("bleHostService").apply { isAccessible = true }.get(host)
        val server = BleHostService::class.java.getDeclaredField("server").apply { isAccessible = true }.get(service) as BluetoothGattServer
        val characteristic = server.getService(FeatureFlags.SERVICE_UUID).getCharacteristic(FeatureFlags.READ_CHARACTERISTIC_UUID)
        shadowOf(server).gattServerCallback.onCharacteristicReadRequest(adapter.getRemoteDevice("66:55:44:33:22:11"), 1, 0, characteristic)
        return shadowOf(server).responses.last()
    }

    /** The service of [gatt]'s device, holding the clock characteristic with [clock], or no characteristic. */
    private fun serve(gatt: BluetoothGatt, clock: ByteArray?) =
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(FeatureFlags.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            if (clock != null) addCharacteristic(BluetoothGattCharacteristic(FeatureFlags.READ_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { value = clock })
        })

    /** The joining device finds the host and reads its clock over Bluetooth, until the host lists it; the host's answer. */
    private fun syncOverBluetooth(host: ConfigurationActivity, join: JoinSessionActivity): ByteArray {
        advertise(host.sessionCode!!)
        Screens.texts(join)
        val answer = hostClockAnswer(host)
        val gatt = shadowOf(hostDevice).bluetoothGatts.last()
        serve(gatt, answer)
        gatt.connect()
        Screens.waitFor { host.connectedDevices.any { it.id == join.deviceIdForJoining } }
        return answer
    }

    /** The host starts a run of one timing for [athlete], started by touch, as [name]; the host's run screen, not yet set up. */
    private fun startTouchRunOpening(host: ConfigurationActivity, join: JoinSessionActivity, name: String = "Run",
                                     athlete: Athlete = Athlete("Ann", 1, "a"), startOnJoin: Boolean = true): ActivityController<BasicAndAdvancedModeActivity> {
        SessionConfigurationHolder.settings.apply {
            startType = AthleteSettings.StartType.THUMB
            numberOfTimingsPerRun = 1
            sessionName = name
            athletePauses += AthletePause(athlete, null)
        }
        Screens.texts(host)
        // The joined phone, second in the host's list, is chosen to take the start.
        if (startOnJoin) host.findViewById<RecyclerView>(R.id.connectedDevicesList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.continueToSession()
        val hostRun = Robolectric.buildActivity(BasicAndAdvancedModeActivity::class.java, shadowOf(host).nextStartedActivity)
        // The joined phone has settings of its own, which the run's document fills.
        SessionConfigurationHolder.settings = AthleteSettings()
        Screens.texts(join)
        return hostRun
    }

    /** As [startTouchRunOpening]; the host's run screen and [join]'s. */
    private fun startTouchRun(host: ConfigurationActivity, join: JoinSessionActivity, name: String, athlete: Athlete, startOnJoin: Boolean):
            Pair<BasicAndAdvancedModeActivity, BasicAndAdvancedModeActivity> {
        val hostRun = startTouchRunOpening(host, join, name, athlete, startOnJoin)
        // The host's screen is listed first; a start on the joined phone asks for a calibrated microphone, whose dialog is closed.
        shadowOf(host).nextStartedActivityForResult
        if (startOnJoin) ShadowDialog.getLatestDialog().dismiss()
        Screens.texts(join)
        val joinRun = Robolectric.buildActivity(BasicAndAdvancedModeActivity::class.java,
            shadowOf(join).nextStartedActivityForResult.intent).setup().get()
        return hostRun.setup().get() to joinRun
    }

    private fun entries(code: String) =
        @Suppress("UNCHECKED_CAST") (sessions.document(code).get().result.get("bleConnectionEntries") as List<Map<String, Any>>)

    @Test
    fun aDeviceJoinsOverBluetoothAndStartsWithTheHost() {
        val host = host()
        val code = host.sessionCode!!
        val join = join()
        val answer = syncOverBluetooth(host, join)

        val entry = entries(code).single()
        assertEquals(join.deviceIdForJoining, entry["deviceId"])
        assertEquals(ByteBuffer.wrap(answer).long, entry["syncTime"])
        assertTrue((entry["ping"] as Long) in 0 until 30_000_000)
        assertEquals(entry["deviceId"], host.connectedDevices.single().id)

        host.continueToSession()
        Screens.texts(join)
        val opened = shadowOf(join).nextStartedActivityForResult.intent
        assertEquals(BasicAndAdvancedModeActivity::class.java.name, opened.component!!.className)
        assertEquals(code, opened.getStringExtra("sessionID"))
    }

    @Test
    fun aJoinReconnectsUntilItReadsTheHostsClockAndClosesEachConnection() {
        val host = host()
        val join = join()
        // The first connection finds the host's service without its clock.
        advertise(host.sessionCode!!)
        val noClock = shadowOf(hostDevice).bluetoothGatts.last()
        serve(noClock, null)
        noClock.connect()
        // The scan starts again 2 s later; the second connection's discovery never ends.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        advertise(host.sessionCode!!)
        shadowOf(hostDevice).bluetoothGatts.last().connect()
        // After its 2 s timeout and 2 s more, the scan starts again, and the third connection reads the clock.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        syncOverBluetooth(host, join)

        val gatts = shadowOf(hostDevice).bluetoothGatts
        assertEquals(3, gatts.size)
        assertTrue(gatts.all { shadowOf(it).isClosed })
        assertEquals(join.deviceIdForJoining, host.connectedDevices.single().id)
    }

    @Test
    fun theHostMeasuresAJoinedPhoneOnceItsClockIsThere() {
        val host = host()
        val join = join()
        syncOverBluetooth(host, join)
        val phone = adapter.getRemoteDevice("66:55:44:33:22:11")
        // The host connects to the joined phone, whose service does not hold its clock yet: no measurement.
        advertise(join.bleHostService.hostingId, kind = 'E', device = phone)
        val first = shadowOf(phone).bluetoothGatts.single()
        serve(first, null)
        first.connect()
        assertTrue(shadowOf(first).isClosed)
        assertEquals(null, sessions.document(host.sessionCode!!).get().result.get("reverseSyncs"))

        // 2 s later the host scans again and reads the phone's clock.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        advertise(join.bleHostService.hostingId, kind = 'E', device = phone)
        val second = shadowOf(phone).bluetoothGatts.last()
        serve(second, ByteBuffer.allocate(8).putLong(123_456_789L).array())
        second.connect()
        val entry = (sessions.document(host.sessionCode!!).get().result.get("reverseSyncs") as List<*>).single() as Map<*, *>
        assertEquals(join.bleHostService.hostingId, entry["hostingId"])
        assertEquals(123_456_789L, entry["joiningDeviceTime"])
    }

    @Test
    fun aJoinedPhoneThatTakesTheStartWithAnOldCalibrationOpensOneRunScreenWhenTheDialogCloses() {
        app.getSharedPreferences("", 0).edit().putLong(CalibrationFragment.MICROPHONE_DELAY_KEY, 40L)
            .putString("LAST_CALIBRATION_KEY", "an earlier system").commit()
        val host = host()
        val join = join()
        syncOverBluetooth(host, join)
        startTouchRunOpening(host, join)
        // The started screens are listed for the whole app: the host's comes first.
        assertEquals(host.sessionCode, shadowOf(join).nextStartedActivityForResult.intent.getStringExtra("sessionID"))
        assertTrue(Screens.dialogTexts().contains(join.getString(R.string.calibrate_mic_dialog_message_update)))
        assertEquals(null, shadowOf(join).nextStartedActivityForResult)
        ShadowDialog.getLatestDialog().dismiss()
        Screens.texts(join)
        assertEquals(BasicAndAdvancedModeActivity::class.java.name, shadowOf(join).nextStartedActivityForResult.intent.component!!.className)
        assertEquals(null, shadowOf(join).nextStartedActivityForResult)
    }

    @Test
    fun theStartOnTheJoinedPhoneAndTheCrossingOnTheHostMeetInTheHostsRun() {
        // The phones' clocks, for the sync too, are the cameras' realtime clock.
        Track.ready()
        val host = host()
        val join = join()
        syncOverBluetooth(host, join)
        val (hostRun, joinRun) = startTouchRun(host, join, "Relay", Athlete("Ann", 1, "a"), startOnJoin = true)
        Screens.texts(hostRun)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(joinRun, hostRun).map { it.findViewById<View>(R.id.thumbButton).visibility })

        Track.watch(hostRun)
        val now = SystemClock.uptimeMillis()
        joinRun.findViewById<View>(R.id.thumbButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val start = SystemClock.elapsedRealtimeNanos()
        Screens.texts(hostRun)
        val expected = (Track.runnerCrosses(hostRun) - start) / 1_000_000
        Screens.texts(joinRun)

        val saved = SessionRepository.sessions.single { it.info == "Relay" }.runs.single().splits.single().time
        assertEquals(expected.toDouble(), saved.toDouble(), 1.0)
        val row = { run: BasicAndAdvancedModeActivity -> run.findViewById<RecyclerView>(R.id.athleteList)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textAthleteTimes).text.toString() }
        assertEquals(listOf("1 Ann  " + FirebaseHolder.formatTime(saved)), listOf(hostRun, joinRun).map(row).distinct())
    }

    @Test
    fun withoutBluetoothAnswersTheJoinSyncsWithTheTimeServerTimesTheHostsRunAndStaysListedOnce() {
        // The phones' clocks, for the sync too, are the cameras' realtime clock.
        Track.ready()
        val host = host()
        val code = host.sessionCode!!
        val lane = join()
        Screens.waitFor { host.lastSyncTime != -1L && lane.lastSyncTime != -1L }
        // The offset is the camera's clock less UTC.
        assertTrue(abs(lane.lastSyncTime + utcLessRealtime) < 1_000_000)

        advertise(code)
        // No clock answer comes over Bluetooth: after 20 s the time server's sync is used.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        Screens.waitFor { entries(code).isNotEmpty() }
        val entry = entries(code).single()
        assertEquals(true, entry["sntp"])
        assertEquals(lane.lastSyncTime, entry["syncTime"])

        // The host takes the start by touch; the runner crosses on the time-server phone's camera.
        val (hostRun, laneRun) = startTouchRun(host, lane, "Sprint", Athlete("Rosa Lind", 11, "r"), startOnJoin = false)
        Track.watch(laneRun)
        val now = SystemClock.uptimeMillis()
        hostRun.findViewById<View>(R.id.thumbButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val start = SystemClock.elapsedRealtimeNanos()
        Screens.texts(laneRun)
        ShadowSystemClock.advanceBy(Duration.ofMillis(800))
        val expected = (Track.runnerCrosses(laneRun) - start) / 1_000_000
        Screens.texts(hostRun)

        val saved = SessionRepository.sessions.single { it.info == "Sprint" }.runs.single().splits.single().time
        assertEquals(expected.toDouble(), saved.toDouble(), 33.0)
        val row = hostRun.findViewById<RecyclerView>(R.id.athleteList).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("11 Rosa Lind  " + FirebaseHolder.formatTime(saved), row.findViewById<TextView>(R.id.textAthleteTimes).text.toString())

        // Bluetooth comes back on: the join says the connection was unstable, and the host listens anew.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        Screens.texts(lane)
        assertEquals(lane.getString(R.string.bluetooth_connection_is_unstable).replace("[email]", ""),
            lane.findViewById<TextView>(R.id.statusText).text.toString())
        // Another phone joins over Bluetooth: the host lists each phone once.
        val gate = join()
        syncOverBluetooth(host, gate)
        assertEquals(listOf(lane.deviceIdForJoining, gate.deviceIdForJoining), host.connectedDevices.map { it.id })
    }

    @Test
    fun aPhoneThatJoinsAfterAnothersBluetoothTimeoutIsListedAndStartsWithTheRun() {
        val host = host()
        val first = join()
        Screens.waitFor { first.lastSyncTime != -1L }
        advertise(host.sessionCode!!)
        // No clock answer comes over Bluetooth: after 20 s the first phone reports the problem and uses the time server.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        Screens.waitFor { entries(host.sessionCode!!).isNotEmpty() }

        val second = join()
        syncOverBluetooth(host, second)
        host.continueToSession()
        Screens.texts(second)
        assertEquals(BasicAndAdvancedModeActivity::class.java.name, shadowOf(second).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aHostOfAnotherVersionIsRefused() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val join = join()
        advertise("AbCd1234", "99.0.0")
        Screens.texts(join)
        assertTrue(Screens.dialogTexts().contains(join.getString(R.string.incompatible_versions)))
    }
}
