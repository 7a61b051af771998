/*
 * Records which device starts the run in the shared settings.
 */
package app.sync

import app.data.DeviceConstants
import app.model.ConnectedDevice
import app.settings.SessionConfigurationHolder

/** The device that starts a hosted run. */
object DeviceSelection {
    fun select(deviceId: String) {
        // The host's own id is stored as THIS_DEVICE. With no thisDevice set, every id is kept as
        // given.
        SessionConfigurationHolder.settings.startDevice =
            if (deviceId == ConnectedDevice.thisDevice?.id) DeviceConstants.THIS_DEVICE else deviceId
    }
}
