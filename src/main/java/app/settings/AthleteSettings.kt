package app.settings

import com.bralator.photofinish.model.AthletePause
import com.bralator.photofinish.model.SessionMode

/** The configuration of the run to start: its mode, start, athletes and timings. */
class AthleteSettings {
    enum class StartType { BEEP, DETECTION, READY_SET_GO, START_GUN_DETECTION, THUMB }

    @JvmField
    var sessionName = ""

    @JvmField
    var mode = SessionMode.ADAPTIVE_TRAINING

    @JvmField
    var startType = StartType.DETECTION

    /** The device whose microphone or screen starts the run; DeviceConstants.THIS_DEVICE for this one. */
    @JvmField
    var startDevice: String = app.data.DeviceConstants.THIS_DEVICE

    @JvmField
    val athletePauses = ArrayList<AthletePause>()

    @JvmField
    var minOnYourMarksDelayMillis = 2000L

    @JvmField
    var maxOnYourMarksDelayMillis = 3000L

    @JvmField
    var minSetGoDelayMillis = 1500L

    @JvmField
    var maxSetGoDelayMillis = 2500L

    @JvmField
    var beepDelay = 3000L

    @JvmField
    var numberOfTimingsPerRun = 1

    @JvmField
    var numberOfSeries = 1

    @JvmField
    var seriesBreakSeconds = 120

    /** How loud (in percent of full scale) a start gun must be. */
    @JvmField
    var startGunThreshold = 50
}
