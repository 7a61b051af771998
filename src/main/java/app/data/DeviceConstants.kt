package app.data

object DeviceConstants {
    /** Start of the random id of a device that joins a run. */
    const val DEVICE_ID_PREFIX = "pf-"

    /** The start device that is this device. */
    const val THIS_DEVICE = "thisDevice"

    /** The start device in a run's document when it is the host; a joined device is named by its id. */
    const val HOST = "host"
}
