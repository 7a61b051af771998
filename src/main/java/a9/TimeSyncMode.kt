package a9

/** How a joined device of the older version synced its clock: with a time server, or over Bluetooth. */
enum class TimeSyncMode { SNTP, BLE }
