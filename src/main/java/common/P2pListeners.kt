/*
 * Listeners for the Wi-Fi Direct service discovery screen. Each step listener writes its step's
 * name with "ok" or "failed" and the reason code into its own TextView. Found services build up in
 * a list that is shown again after each find. A service's TXT record shows its "buddyname" entry
 * next to the device name.
 */
package common

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.bralator.photofinish.R
import com.bralator.photofinish.activity.P2pServiceDiscovery

/** Each step of the Wi-Fi Direct demo writes how it went into its own line of the screen. */
abstract class P2pStepListener(private val activity: P2pServiceDiscovery, private val viewId: Int, private val step: String) :
    WifiP2pManager.ActionListener {
    /**
     * Each step overwrites its own line, so a repeated step shows only its latest outcome.
     */
    override fun onSuccess() {
        activity.findViewById<TextView>(viewId).text = "$step: ok"
    }

    /**
     * reason is the failure code that WifiP2pManager passes in, shown as a plain number.
     */
    override fun onFailure(reason: Int) {
        activity.findViewById<TextView>(viewId).text = "$step: failed ($reason)"
    }
}

/**
 * Reports the adding of the local service.
 */
class LocalServiceListener(activity: P2pServiceDiscovery) : P2pStepListener(activity, R.id.addLocalServiceTextView, "Local service")

class ServiceRequestListener(activity: P2pServiceDiscovery) : P2pStepListener(activity, R.id.addServiceRequestTextView, "Service request")

class DiscoverServicesListener(activity: P2pServiceDiscovery) : P2pStepListener(activity, R.id.discoverServicesTextView, "Discovery")

/** A service found nearby joins the list. */
class ServiceResponseListener(private val activity: P2pServiceDiscovery) : WifiP2pManager.DnsSdServiceResponseListener {
    /**
     * Lives as long as the listener, so finds add up; a service reported twice is listed twice.
     */
    private val found = ArrayList<String>()

    /**
     * Each entry is written as the instance name followed by the device name in brackets.
     */
    override fun onDnsSdServiceAvailable(instanceName: String, registrationType: String, device: WifiP2pDevice) {
        found += "$instanceName (${device.deviceName})"
        // A new adapter is set on a copy of the list after each find, so the list view shows
        // everything found so far.
        activity.findViewById<ListView>(R.id.wifiDirectServicesListView).adapter =
            ArrayAdapter(activity, android.R.layout.simple_list_item_1, ArrayList(found))
    }
}

/** The TXT record of a service found nearby: who offers it. */
class TxtRecordListener(private val activity: P2pServiceDiscovery) : WifiP2pManager.DnsSdTxtRecordListener {
    override fun onDnsSdTxtRecordAvailable(fullDomainName: String, record: Map<String, String>, device: WifiP2pDevice) {
        // A record without "buddyname" leaves only a leading space before the device name.
        activity.findViewById<TextView>(R.id.messageTextView).text = "${record["buddyname"] ?: ""} ${device.deviceName}"
    }
}
