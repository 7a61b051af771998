/*
 * Serves this device's clock over Bluetooth LE. start opens a GATT server with one readable
 * characteristic and begins connectable, low-latency advertising of the advertisement text as
 * manufacturer data; stop ends both. Each read request is answered with the activity's current
 * timestamp, so a reader gets this device's clock at the moment of the read.
 */
package app.core3

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import app.ble.BleSyncActivity
import app.ble.MultiSessionActivity
import app.util.DelayUtils
import java.nio.ByteBuffer
import util.FeatureFlags
import util.Logger

/**
 * Makes this device findable and its clock readable over Bluetooth LE: a GATT service whose
 * characteristic reads as the clock (8 bytes), and an advertisement "pFs" + kind + the 8-character
 * [hostingId] + the app version. A joining device advertises kind "E"; a host advertises "F".
 */
@SuppressLint("MissingPermission")
class BleHostService(private val context: Context, @JvmField val hostingId: String, private val activity: MultiSessionActivity) {
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private var server: BluetoothGattServer? = null
    /**
     * The kind letter depends only on the activity's class and is fixed when the service is made.
     */
    private val kind = if (activity is BleSyncActivity) "E" else "F"

    private val serverCallback = object : BluetoothGattServerCallback() {
        override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic) {
            // ByteBuffer writes big-endian by default. All 8 bytes are sent at offset 0, whatever
            // offset was requested.
            val clock = ByteBuffer.allocate(8).putLong(activity.currentTimeStamp()).array()
            server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, clock)
        }
    }

    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) = Logger.log("bluetypHost", "advertising failed: $errorCode")
    }

    /** The advertised text that the other devices' scanners look for. */
    fun advertisement(): String = "pFs" + kind + hostingId + DelayUtils.getAppVersion(context)

    fun start() {
        try {
            // If the server cannot be opened, server stays null, but advertising still starts
            // below.
            server = bluetoothManager.openGattServer(context, serverCallback)?.also {
                val service = BluetoothGattService(FeatureFlags.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                service.addCharacteristic(BluetoothGattCharacteristic(FeatureFlags.READ_CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ))
                it.addService(service)
            }
            val settings = AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true).build()
            // The text goes out as UTF-8 bytes under MANUFACTURER_ID, where the scanners of other
            // devices read it.
            val data = AdvertiseData.Builder().addManufacturerData(MANUFACTURER_ID, advertisement().toByteArray(Charsets.UTF_8)).build()
            // Without an LE advertiser, for example with Bluetooth off, advertising is skipped and
            // no error is logged.
            bluetoothManager.adapter.bluetoothLeAdvertiser?.startAdvertising(settings, data, advertiseCallback)
        } catch (e: Exception) {
            Logger.log("bluetypHost", "cannot host: $e")
        }
    }

    fun stop() {
        try {
            bluetoothManager.adapter.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
            server?.close()
        } catch (e: Exception) {
            Logger.log("bluetypHost", "cannot stop: $e")
        }
        // Cleared even when closing threw, so the next start opens a new server.
        server = null
    }

    companion object {
        private const val MANUFACTURER_ID = 0xFFFF
    }
}
