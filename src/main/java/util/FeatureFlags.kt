package util

import java.util.UUID

/** Switches of the build (all off in a release) and the identifiers of the devices' sync service. */
object FeatureFlags {
    /** Fills the history with generated sessions at start. */
    const val generateSessions = false
    const val skipVersionCheck = false
    const val debugMode = false
    const val showExposure = false
    const val showCalibrationHint = false

    /** The host's Bluetooth LE service, and its characteristic that reads the host's clock. */
    @JvmField
    val SERVICE_UUID: UUID = UUID.fromString("7d2e4a10-5c1b-4f3e-9a6d-2b8c0f1e3a55")

    @JvmField
    val READ_CHARACTERISTIC_UUID: UUID = UUID.fromString("7d2e4a11-5c1b-4f3e-9a6d-2b8c0f1e3a55")
}
