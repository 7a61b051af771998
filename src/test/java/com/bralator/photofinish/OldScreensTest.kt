/*
 * Drives the older activities under Robolectric and checks what they show and store. The history
 * test inserts sessions, runs and times straight into the app database, then walks from screen to
 * screen. It builds each next activity from the intent the previous one started, so its steps must
 * run in order. The settings test closes the screen and opens a new one to see the choices kept.
 * The accuracy test sets a timestamp source on the shadow camera service. The Wi-Fi Direct test
 * reads the counts kept by the WifiDirect shadow declared here.
 */
package com.bralator.photofinish

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TableLayout
import android.widget.TextView
import app.data.Run
import app.data.Session
import app.data.Time
import com.bralator.photofinish.activity.FAQActivity
import com.bralator.photofinish.activity.InfoActivity
import com.bralator.photofinish.activity.P2pServiceDiscovery
import com.bralator.photofinish.activity.SettingsActivity
import com.bralator.photofinish.activity.ViewRunsActivity
import com.bralator.photofinish.activity.ViewSessionsActivity
import com.bralator.photofinish.activity.ViewSingleRunActivity
import com.bralator.photofinish.various.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWifiP2pManager

/** The screens of the older version: history, settings, camera accuracy, Wi-Fi Direct. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OldScreensTest.WifiDirect::class])
class OldScreensTest {
    /**
     * The test application, used to reach the camera system service.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Wi-Fi Direct, a device: it takes every registration and notes it. */
    @Implements(WifiP2pManager::class)
    class WifiDirect : ShadowWifiP2pManager() {
        // Every service info passed to addLocalService, kept in call order, so a test can count
        // how often the screen registered its service.
        val localServices = ArrayList<WifiP2pServiceInfo>()
        // How many times addServiceRequest was called.
        var serviceRequests = 0

        // Stores the info and calls onSuccess at once, so the screen's success path runs inside
        // the call; a null listener is skipped.
        @Implementation
        fun addLocalService(c: WifiP2pManager.Channel, info: WifiP2pServiceInfo, l: WifiP2pManager.ActionListener?) {
            localServices += info
            l?.onSuccess()
        }

        // Does nothing, so no service or TXT record response ever reaches the screen.
        @Implementation
        fun setDnsSdResponseListeners(c: WifiP2pManager.Channel, s: WifiP2pManager.DnsSdServiceResponseListener?,
                                      t: WifiP2pManager.DnsSdTxtRecordListener?) {}

        @Implementation
        fun addServiceRequest(c: WifiP2pManager.Channel, r: WifiP2pServiceRequest, l: WifiP2pManager.ActionListener?) {
            serviceRequests++
            l?.onSuccess()
        }

        // Reports success to the listener without finding any service.
        @Implementation
        fun discoverServices(c: WifiP2pManager.Channel, l: WifiP2pManager.ActionListener?) = l?.onSuccess()
    }

    /**
     * Sends only a touch-down at (1, 1), using the current uptime as both down and event time,
     * with no matching up event; the tests then choose a context menu item directly.
     */
    private fun press(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    @Test
    fun theOldHistoryListsSessionsRunsAndTimesAndDeletesThem() {
        Screens.onboarded()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The database is read through MainActivity after that activity has been set up.
        val db = MainActivity.appDatabase
        // insertSession returns the new row's id, which links the runs below to this session.
        val session = db.sessionDao().insertSession(Session(0, "Relay day", 86_400_000L, null))
        val run = db.runDao().insertRun(Run(0, session, "4x100", "wind"))
        db.runDao().insertRun(Run(0, session, "200 m", null))
        // Values are milliseconds: 9,810 and 10,120 are expected to show as "9.81" and "10.12",
        // one per line, in the run's row.
        db.timeDao().insertTime(Time(0, run, 9_810L, null))
        db.timeDao().insertTime(Time(0, run, 10_120L, null))

        val sessions = Robolectric.buildActivity(ViewSessionsActivity::class.java).setup().get()
        val sessionRow = sessions.findViewById<TableLayout>(R.id.tableruns).getChildAt(0)
        assertTrue(Screens.texts(sessionRow).contains("\nRelay day\n"))
        sessionRow.performClick()
        // Building the runs screen from the intent the session row started carries over whatever
        // extras that intent holds.
        val runs = Robolectric.buildActivity(ViewRunsActivity::class.java, shadowOf(sessions).nextStartedActivity).setup().get()
        val table = runs.findViewById<TableLayout>(R.id.tableruns)
        // The first row shows the run's name, its note and its times.
        assertEquals(listOf("4x100", "wind", "9.81\n10.12"), Screens.texts(table.getChildAt(0)))

        table.getChildAt(0).performClick()
        val single = Robolectric.buildActivity(ViewSingleRunActivity::class.java, shadowOf(runs).nextStartedActivity).setup().get()
        val times = single.findViewById<ListView>(R.id.listViewTimes)
        Screens.texts(single)
        // The second list row is 10,120, so deleting it leaves only 9,810 stored for the run.
        press(times.getChildAt(1))
        // The menu item is matched by title, here the delete string resource; the runs screen
        // below is given the literal "Delete".
        single.onContextItemSelected(RoboMenuItem().apply { title = single.getText(R.string.delete) })
        assertEquals(listOf(9_810L), db.runDao().getRun(run)[0].times.map { it.value })

        // Row 1 is the "200 m" run. After the delete it is gone from the database but its row
        // stays in the table, hidden with GONE.
        press(table.getChildAt(1))
        runs.onContextItemSelected(RoboMenuItem().apply { title = "Delete" })
        assertEquals(listOf("4x100"), db.runDao().getRunsWithTimes(session).map { it.run.name })
        assertEquals(View.GONE, table.getChildAt(1).visibility)
    }

    @Test
    fun theOldSettingsKeepTheirValues() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = screen.get()
        val slider = settings.findViewById<SliderView>(R.id.slider)
        // The slider gets a 1500 by 48 size so the touch at x 200 lands on it. After reopening,
        // that touch is expected to give a 2.0 s to 7.0 s interval.
        slider.layout(0, 0, 1500, 48)
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 24f, 0))
        settings.findViewById<RadioGroup>(R.id.imagequalitygroup).check(R.id.radioButtonLow)
        settings.findViewById<RadioGroup>(R.id.modeGroup).check(R.id.modeBike)
        settings.findViewById<CompoundButton>(R.id.switchGunshotInsteadOfBeep).performClick()
        // Taking the first screen through pause, stop and destroy lets it store its values before
        // a fresh instance reads them.
        screen.pause().stop().destroy()

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Both delays are held in milliseconds and shown in seconds with one decimal.
        assertEquals(2000L to 7000L, again.minDelay to again.maxDelay)
        assertEquals("2.0 s - 7.0 s", again.findViewById<TextView>(R.id.text_interval).text.toString())
        assertEquals(R.id.radioButtonLow, again.findViewById<RadioGroup>(R.id.imagequalitygroup).checkedRadioButtonId)
        assertEquals(R.id.modeBike, again.findViewById<RadioGroup>(R.id.modeGroup).checkedRadioButtonId)
        assertTrue(again.findViewById<CompoundButton>(R.id.switchGunshotInsteadOfBeep).isChecked)
    }

    @Test
    fun theAccuracyScreensShowEachCamerasTimestampSource() {
        Screens.onboarded()
        val cameras = app.getSystemService(CameraManager::class.java)
        // Only camera "0" gets the realtime source, which should read "optimal". The front camera
        // reading is expected to be "low".
        shadowOf(cameras.getCameraCharacteristics("0")).set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE,
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
        // Both screens must show the same readings.
        for (screen in listOf(FAQActivity::class.java, InfoActivity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            assertEquals(activity.getString(R.string.optimal), activity.findViewById<TextView>(R.id.textViewTimeAccuracy).text.toString())
            assertEquals(activity.getString(R.string.low), activity.findViewById<TextView>(R.id.textViewTimeAccuracyFrontCamera).text.toString())
        }
    }

    @Test
    fun theWifiDirectScreenRegistersItsServiceOnce() {
        val screen = Robolectric.buildActivity(P2pServiceDiscovery::class.java).setup()
        // After a pause and a resume the counts must still be 1, so resuming must not register the
        // service or the request again.
        screen.pause().resume()
        // Shadow.extract returns the WifiDirect shadow behind the screen's manager, which holds
        // the counts.
        val wifiDirect = Shadow.extract<WifiDirect>(screen.get().manager)
        assertEquals(1, wifiDirect.localServices.size)
        assertEquals(1, wifiDirect.serviceRequests)
        // This text follows from the shadow's immediate onSuccess callback.
        assertEquals("Local service: ok", screen.get().findViewById<TextView>(R.id.addLocalServiceTextView).text.toString())
    }
}
