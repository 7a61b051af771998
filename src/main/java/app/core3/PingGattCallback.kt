/*
 * Connects to one BLE device, times reads of a clock characteristic and reports the fastest round
 * trip as a PingResult through connectionFinished. Control runs onConnectionStateChange →
 * discoverServices → onServicesDiscovered → readCharacteristic → onCharacteristicRead, and then
 * finishConnection → disconnect → result callback. connectionState and disconnectTask are shared
 * by every callback: once disconnectTask is set, each GATT callback returns early, and only the
 * disconnect path can still act. Timeouts scheduled on the activity go into pendingTasks so that
 * disconnect can cancel them first.
 */
package app.core3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.SystemClock
import app.ble.MultiSessionActivity
import tasks.CancelableTask
import util.CancellableTask
import app.util.DelayUtils
import util.FeatureFlags
import util.Logger
import java.util.LinkedList

class PingGattCallback(
    @JvmField val activity: MultiSessionActivity,
    @JvmField val device: BluetoothDevice,
    val address: String,
    private val clockType: Int,
    connectionFinished: (PingResult?) -> Unit
) : BluetoothGattCallback() {

    /**
     * Runs callback once the GATT is closed. If the connection is already finished, it runs at
     * once. If a disconnect is in flight, the callback is queued. Otherwise a task is built that
     * closes and refreshes the GATT, then runs the callbacks.
     */
    private fun disconnect(callback: () -> Unit) {
        Logger.log(logTag, "disconnect()")

        if (connectionState == ConnectionState.CONNECTION_FINISHED) {
            Logger.log(logTag, "connectionState == ConnectionState.CONNECTION_FINISHED => already disconnected")
            callback.invoke()
            return
        }

        // A second caller doesn't start another disconnect; its callback runs after the first
        // caller's callback.
        if (disconnectTask != null) {
            onDisconnectedListeners.add(callback)
            Logger.log(logTag, "disconnectTask != null => onDisconnectedListeners.add(onDisconnected), return")
            return
        }

        // cancel any previous tasks
        pendingTasks.forEach { it.cancelled = true }
        // Marks each pending timeout as cancelled and empties the list before the disconnect
        // starts.
        pendingTasks.clear()

        disconnectTask = CancelableTask {
            Logger.log(logTag, "externalDisconnectTask is executed")

            // Set first so that later disconnect calls invoke their callback at once instead of
            // queueing.
            connectionState = ConnectionState.CONNECTION_FINISHED

            try {
                myGatt?.close()
            } catch (e: Exception) {
                val message = "close error: ${e.message}"
                Logger.log(logTag, message)
            }

            myGatt?.let {
                // hidden refresh() clears the device's cached services
                try {
                    it.javaClass.getMethod("refresh").invoke(it) as Boolean
                } catch (e: Exception) {
                    val message = "An exception occurred while refreshing device: $e"
                    Logger.log(logTag, message)
                }
            }
            // The order is the caller's callback, then the field is cleared, then the queued
            // listeners in the order they were added.
            callback.invoke()
            disconnectTask = null
            onDisconnectedListeners.forEach { it.invoke() }
            onDisconnectedListeners.clear()
        }
        disconnectTask?.wrapper = { disconnectTask?.execute() }

        // connectionStatus comes from the latest onConnectionStateChange. A null value (no event
        // yet) or an error status takes the else branch and closes at once.
        when (connectionStatus) {
            BluetoothGatt.GATT_SUCCESS -> {
                Logger.log(logTag, "connectionStatus == BluetoothGatt.GATT_SUCCESS => myGatt?.disconnect()")
                myGatt?.disconnect()
                // This is a fallback in case STATE_DISCONNECTED never arrives. The lambda reads
                // disconnectTask when it fires, so after the task has cleared the field it does
                // nothing.
                activity.scheduleDelayed(2000) { disconnectTask?.execute() }
            }
            else -> disconnectTask!!.execute()
        }
    }

    @JvmField
    val logTag = "bluetypJS-DCS"

    @JvmField
    var myGatt: BluetoothGatt? = null

    @JvmField
    var connectionState = ConnectionState.INITIAL
    /**
     * Holds the last status reported by onConnectionStateChange, or null before the first event.
     */
    private var connectionStatus: Int? = null
    /**
     * Together with readAttempts, it caps service discovery and characteristic reads at two
     * attempts each.
     */
    private var discoveryAttempts = 0
    private var readAttempts = 0

    // keep track of pending tasks, cancel them on disconnect
    @JvmField
    val pendingTasks = LinkedList<CancellableTask<*>>()

    /**
     * Non-null from the start of a disconnect until its task has run; the GATT callbacks test it
     * to ignore late events.
     */
    private var disconnectTask: CancelableTask? = null

    // callbacks waiting for the running disconnect to finish
    private val onDisconnectedListeners = LinkedList<() -> Unit>()

    /**
     * Set when each read is issued; -1 until the first read.
     */
    private var readStartTime = -1L
    /**
     * readTimes, pingTimes and responseTimes get one entry per successful read, so the same index
     * always refers to the same sample.
     */
    private val readTimes = LinkedList<Long>()
    private val pingTimes = LinkedList<Long>()
    private val responseTimes = LinkedList<Long>()

    /**
     * Counts the attempt, stamps the start time and issues the read; the answer arrives in
     * onCharacteristicRead. myGatt must already be set, because it is dereferenced with !!.
     */
    private fun readCharacteristic() {
        Logger.log(logTag, "readCharacteristic()")

        if (disconnectTask != null) {
            return
        }

        readAttempts++

        // clock type 1 uses the elapsed realtime clock, any other System.nanoTime()
        val currReadTime = if (clockType == 1) SystemClock.elapsedRealtimeNanos() else System.nanoTime()

        readStartTime = currReadTime
        Logger.log(logTag, "currReadTime: $currReadTime")

        val characteristic = myGatt!!.getService(FeatureFlags.SERVICE_UUID)?.getCharacteristic(FeatureFlags.READ_CHARACTERISTIC_UUID)
        // A device without the clock characteristic ends the connection with the samples so far.
        if (characteristic == null) {
            finishConnection()
            return
        }
        myGatt?.readCharacteristic(characteristic)
    }

    /**
     * On success it stores one sample. The ping is the local time elapsed since readStartTime, in
     * nanoseconds. For example, a start of 1_000_000_000 and an arrival of 1_012_000_000 give
     * 12_000_000, which is logged as 12 ms. Other statuses are only logged.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        Logger.log(logTag, "onCharacteristicRead")

        if (disconnectTask != null) {
            return
        }

        val currTime = if (clockType == 1) SystemClock.elapsedRealtimeNanos() else System.nanoTime()

        Logger.log(logTag, "currentTime : $currTime")

        when (status) {
            BluetoothGatt.GATT_SUCCESS -> {

                Logger.log(logTag, "status == GATT_SUCCESS")

                readTimes.add(readStartTime)

                val currPing = currTime - readStartTime
                pingTimes.add(currPing)

                val byteArr = characteristic.value
                // The device's own timestamp, decoded from the characteristic bytes.
                val currTimeOfResponse = DelayUtils.bytesToLong(byteArr)
                responseTimes.add(currTimeOfResponse)

                Logger.log(logTag, "currentPing ms: ${currPing / 1000000}")
                Logger.log(logTag, "currReadTime: $readStartTime")
                Logger.log(logTag, "currTimeOfResponse: $currTimeOfResponse")

                // After the first successful read readAttempts is 1, so one more read is issued;
                // after the second, the connection finishes.
                if (readAttempts < 2) {
                    Logger.log(logTag, "retrying readCharacteristic()")
                    readCharacteristic()
                } else {
                    finishConnection()
                }
            }
            BluetoothGatt.GATT_READ_NOT_PERMITTED -> Logger.log(logTag, "Read not permitted for ${characteristic.uuid}!")
            else -> Logger.log(logTag, "Characteristic read failed for ${characteristic.uuid}, error: $status")
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        Logger.log(logTag, "onConnectionStateChange, status: $status")
        // Stored before any early return so that disconnect picks the right path for the latest
        // status.
        connectionStatus = status

        // While a disconnect is in flight, only STATE_DISCONNECTED matters. It runs the task right
        // away instead of waiting for the 2 s fallback.
        if (disconnectTask != null) {
            Logger.log(logTag, "externalDisconnectTask != null")
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.log(logTag, "newState == BluetoothProfile.STATE_DISCONNECTED")
                disconnectTask!!.execute()
            }
            return
        }

        // Only the first connection event, or one that follows the discovery-timeout disconnect,
        // is handled; later duplicates are dropped.
        if (connectionState != ConnectionState.INITIAL && connectionState != ConnectionState.DISCONNECTING) {
            Logger.log(logTag, "onConnectionStateChange: connectionState != ConnectionState.INITIAL && connectionState != ConnectionState.DISCONNECTING")
            return
        }

        val deviceAddress = gatt.device.address

        if (status == BluetoothGatt.GATT_SUCCESS) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Logger.log(logTag, "newState == BluetoothProfile.STATE_CONNECTED")
                    connectionState = ConnectionState.CONNECTED
                    gatt.discoverServices()
                    Logger.log(logTag, "discovering services for $deviceAddress...")
                    // This counts the first discovery, so onServicesDiscovered allows just one
                    // retry.
                    discoveryAttempts++

                    // disconnect if service discovery doesn't finish within 2 seconds
                    val discoveryTimeoutTask = activity.scheduleDelayed(2000) {
                        // Acts only if discovery hasn't succeeded, since success moves the state
                        // to SERVICES_DISCOVERED.
                        if (connectionState == ConnectionState.CONNECTED) {
                            connectionState = ConnectionState.DISCONNECTING
                            Logger.log(logTag, "2 sec timeout for service discovery, connectionState == ConnectionState.CONNECTED => disconnecting...")

                            try {
                                myGatt?.disconnect()
                            } catch (e: Exception) {
                                Logger.log(logTag, "disconnect error: ${e.message}")
                            }
                            // Second 2 s guard, in case the disconnect is never reported. It is
                            // tracked so that disconnect cancels it.
                            val disconnectTimeout = DisconnectTimeoutTask(this)
                            val disconnectTimeoutTask = activity.scheduleDelayed(2000, disconnectTimeout)
                            pendingTasks.add(disconnectTimeoutTask)
                        }
                    }
                    pendingTasks.add(discoveryTimeoutTask)
                    return
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    connectionState = ConnectionState.DISCONNECTED_SUCCESSFULLY
                    Logger.log(logTag, "Successfully disconnected from $deviceAddress")
                    gatt.close()
                }

                else -> return
            }
        } else {
            Logger.log(logTag, "Error $status encountered for $deviceAddress! Disconnecting...")
        }

        // Both error statuses and a successful disconnect end here; a successful connect returned
        // earlier.
        finishConnection()
    }

    /**
     * Ends the session at most once. When the disconnect completes, it picks the sample with the
     * smallest ping. For pings [15 ms, 9 ms], index 1 wins, giving PingResult(responseTimes[1],
     * readTimes[1] + 9 ms, 9 ms). The middle value is the local time the fastest response arrived.
     * With no successful reads, the result is null.
     */
    fun finishConnection() {
        Logger.log(logTag, "connectionFinished()")
        if (connectionState == ConnectionState.CONNECTION_FINISHED) {
            Logger.log(logTag, "connectionState == ConnectionState.CONNECTION_FINISHED => return")
            return
        }
        if (disconnectTask != null) {
            Logger.log(logTag, "disconnectTask != null => return")
            return
        }

        disconnect {
            connectionState = ConnectionState.CONNECTION_FINISHED

            Logger.log(logTag, "getMinPingResult()")
            // minByOrNull returns null for an empty list and picks the first index on a tie.
            val indexOfMinPing = pingTimes.withIndex().minByOrNull { it.value }?.index

            val result = if (indexOfMinPing == null)
                null
            else {
                Logger.log(logTag, "indexOfMinPing: $indexOfMinPing")

                val minPing = pingTimes[indexOfMinPing]
                Logger.log(logTag, "minPing: $minPing")
                Logger.log(logTag, "minPing ms: ${minPing / 1000000}")

                val readTime = readTimes[indexOfMinPing]
                Logger.log(logTag, "readTime: $readTime")

                val timeOfResponse = responseTimes[indexOfMinPing]
                Logger.log(logTag, "timeOfResponse: $timeOfResponse")

                PingResult(timeOfResponse, readTime + minPing, minPing)
            }
            resultCallback(result)
        }
    }

    /**
     * Receives null when no read succeeded.
     */
    private val resultCallback: (PingResult?) -> Unit = connectionFinished

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Logger.log(logTag, "onServicesDiscovered()")

        if (disconnectTask != null) {
            return
        }

        // Drops results once the discovery timeout has moved the state to DISCONNECTING.
        if (connectionState != ConnectionState.CONNECTED) {
            Logger.log(logTag, "onServicesDiscovered: connectionState != ConnectionState.CONNECTED")
            return
        }

        when (status) {
            BluetoothGatt.GATT_SUCCESS -> {
                Logger.log(logTag, "Services discovered successfully")
                connectionState = ConnectionState.SERVICES_DISCOVERED
                readCharacteristic()
            }
            else -> {
                Logger.log(logTag, "Service discovery failed with status: $status")
                // Once discoveryAttempts reaches 2, further failures are only logged.
                if (discoveryAttempts < 2) {
                    Logger.log(logTag, "retrying service discovery")
                    gatt.discoverServices()
                    discoveryAttempts++
                }
            }
        }
    }


}
