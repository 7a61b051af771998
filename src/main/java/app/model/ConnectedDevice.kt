package app.model

/** A device of a hosted run: its name, its id, and its clock sync with the host. */
class ConnectedDevice(@JvmField val name: String, @JvmField val id: String, @JvmField val syncTime: Long, @JvmField val ping: Long) {
    companion object {
        /** This device, the host. */
        @JvmField
        var thisDevice: ConnectedDevice? = null
    }
}
