package oblanex

import android.content.Context
import settings.DetectionDistances

/** The general settings the app reads, loaded from the preferences at start. */
object AppSettings {
    @JvmField
    var useFrontCamera = false

    @JvmField
    var professionalMode = false

    @JvmField
    var samsungCameraFix = false

    @JvmField
    var autoSetVolume = false

    @JvmField
    var playSoundWhenAthleteDetected = false

    @JvmField
    var detectionDistance = DetectionDistances.STANDARD

    /** Whether a tilted phone is reported instead of "no object"; not a setting of its own. */
    @JvmField
    var tiltWarningsEnabled = true

    @JvmStatic
    fun load(context: Context) {
        val preferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
        useFrontCamera = preferences.getBoolean("use_front_camera", false)
        professionalMode = preferences.getBoolean("PROFESSIONAL_MODE_KEY", false)
        samsungCameraFix = preferences.getBoolean("SAMSUNG_CAMERA_FIX", false)
        autoSetVolume = preferences.getBoolean("AUTO_SET_VOLUME_KEY", false)
        playSoundWhenAthleteDetected = preferences.getBoolean("play_sound_when_athlete_detected", false)
        detectionDistance = DetectionDistances.valueOf(preferences.getString("detection_distance", null) ?: DetectionDistances.STANDARD.name)
    }
}
