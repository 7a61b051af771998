package common

/** How a joined device synchronised its clock with the host: by Bluetooth, or by a time server. */
enum class ConnectionType { BLE, SNTP }
