package com.bralator.photofinish.activity

import android.content.Context
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView

import com.bralator.photofinish.R

import androidx.appcompat.app.AppCompatActivity as AppBaseActivity
import common.DiscoverServicesListener
import common.LocalServiceListener
import common.ServiceRequestListener
import common.ServiceResponseListener
import common.TxtRecordListener

/**
 * A simple activity used to demonstrate Wi-Fi Direct Service APIs.
 */
class P2pServiceDiscovery : AppBaseActivity() {
    private val serviceProperties = mutableMapOf<String, String>()

    private lateinit var addLocalServiceTextView: TextView
    private lateinit var addServiceRequestTextView: TextView
    private lateinit var discoverServicesTextView: TextView
    private lateinit var wifiDirectServicesListView: ListView
    private lateinit var connectTextView: TextView
    private lateinit var connectionStatusTextView: TextView
    private lateinit var messageTextView: TextView
    lateinit var manager: WifiP2pManager
    lateinit var channel: WifiP2pManager.Channel
    private var serviceRequestAdded = false

    /**
     * Registers this device's DNS-SD service on the Wi-Fi P2P channel so peers can find it when
     * they run service discovery.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_service_discovery)



        addLocalServiceTextView = findViewById<TextView>(R.id.addLocalServiceTextView)
        addServiceRequestTextView = findViewById<TextView>(R.id.addServiceRequestTextView)
        discoverServicesTextView = findViewById<TextView>(R.id.discoverServicesTextView)
        wifiDirectServicesListView = findViewById<ListView>(R.id.wifiDirectServicesListView)
        connectTextView = findViewById<TextView>(R.id.connectTextView)
        connectionStatusTextView = findViewById<TextView>(R.id.connectionStatusTextView)
        messageTextView = findViewById<TextView>(R.id.messageTextView)

        manager = getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
        channel = manager.initialize(this, mainLooper, null)

        //  Create a string map containing information about your service.
        val record = mapOf(
            "listenport" to "8888",
            "buddyname" to "John Doe${(Math.random()*1000).toInt()}",
            "available" to "visible"
        )

        // Service information.  Pass it an instance name, service type
        // _protocol._transportlayer , and the map containing
        // information other devices will want once they connect to this one.
        val serviceInfo = WifiP2pDnsSdServiceInfo.newInstance("_test", "_presence._tcp", record)

        // Add the local service, sending the service info, network channel,
        // and listener that will be used to indicate success or failure of
        // the request.
        manager.addLocalService(channel, serviceInfo, LocalServiceListener(this))
    }

    override fun onResume() {
        super.onResume()
        // An interface-listener used for the system to notify callers
        // when a new Bonjour TXT record is available for a service
        val txtListener = TxtRecordListener(this)
        // An interface-listener used for the system to notify callers
        // when a new service is found

        val servListener = ServiceResponseListener(this)

        // Responses are only delivered to registered listeners, so these are set before discovery
        // starts.
        manager.setDnsSdResponseListeners(channel, servListener, txtListener)


        // Create a bonjour service request, needed for the system to run the service discovery

        val serviceRequest = WifiP2pDnsSdServiceRequest.newInstance()
        // Service discovery needs a service request on the channel. newInstance() with no
        // arguments asks for all DNS-SD services.
        if (!serviceRequestAdded) manager.addServiceRequest(channel, serviceRequest, ServiceRequestListener(this)).also { serviceRequestAdded = true }

        //  Start the service discovery request
        manager.discoverServices(channel, DiscoverServicesListener(this))
    }

    override fun onDestroy() {
        // The local service added in onCreate is advertised only while this screen exists.
        manager.clearLocalServices(channel, null)
        super.onDestroy()
    }
}
