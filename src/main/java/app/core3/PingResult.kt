package app.core3

/** The fastest read of a joined device's clock: its clock then, the host's clock at the answer, and the round trip. */
class PingResult(@JvmField val joiningDeviceTime: Long, @JvmField val hostingDeviceTime: Long, @JvmField val ping: Long)

/** The steps of a host's connection to a joined device. */
enum class ConnectionState { INITIAL, CONNECTED, SERVICES_DISCOVERED, DISCONNECTING, DISCONNECTED_SUCCESSFULLY, CONNECTION_FINISHED }
