package w8

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.data.DeviceConstants
import app.util.DelayUtils
import com.bralator.photofinish.R
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions

/**
 * The older version's host of a run on several devices: it opens the run's document, lists the
 * devices that join it, and starts the run on all of them.
 */
abstract class HostSessionActivity : AppCompatActivity() {
    class Device(val name: String, val id: String)

    /** The run, as the joining devices find it. */
    class Session(private val document: DocumentReference) {
        fun id(): String = document.id
    }

    val devices = ArrayList<Device>()

    /** The moment the run starts, on this device's clock; -1 before. */
    var syncTime = -1L
    val currentTime: Long get() = System.nanoTime()
    val deviceID = DeviceConstants.DEVICE_ID_PREFIX + DelayUtils.randomString(20)
    open val mode: Char = 'F'
    private val document = FirebaseFirestore.getInstance().collection("sessions").document(DelayUtils.randomString(8))
    private val session = Session(document)
    private var registration: ListenerRegistration? = null

    fun session(): Session = session

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_session)
        val list = findViewById<ListView>(R.id.hostDevicesList)
        findViewById<View>(R.id.buttonStartSession).setOnClickListener { onStartSession(it) }
        document.set(mapOf("hostDeviceID" to deviceID, "hostDeviceName" to DelayUtils.getDeviceName(), "mode" to mode.toString(),
            "started" to false, "devices" to ArrayList<Any>()))
        registration = document.addSnapshotListener { snapshot, _ ->
            @Suppress("UNCHECKED_CAST")
            val joined = snapshot?.get("devices") as List<Map<String, Any>>? ?: return@addSnapshotListener
            devices.clear()
            joined.mapTo(devices) { Device(it["name"] as String, it["id"] as String) }
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, devices.map { it.name })
        }
    }

    override fun onDestroy() {
        registration?.remove()
        super.onDestroy()
    }

    /** Tells every joined device to start, then opens this device's timer. */
    open fun onStartSession(view: View) {
        document.set(mapOf("started" to true, "deviceNames" to ArrayList(listOf(DelayUtils.getDeviceName()) + devices.map { it.name })),
            SetOptions.merge())
        launchActivity()
    }

    abstract fun launchActivity()
}
