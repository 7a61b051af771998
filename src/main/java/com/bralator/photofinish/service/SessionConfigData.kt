/*
 * Copies the current session settings into plain fields when it is constructed, so later changes
 * to SessionConfigurationHolder leave a saved configuration unchanged.
 */
package com.bralator.photofinish.service

import app.settings.AthleteSettings
import app.settings.SessionConfigurationHolder
import com.bralator.photofinish.model.AthletePause

/** A configuration saved under a name: a snapshot of the current one when it is made. */
class SessionConfigData(val configurationName: String) {
    @Transient
    private val settings = SessionConfigurationHolder.settings
    val mode: String = settings.mode.name
    /**
     * Each pause gets a new MinutesSeconds, so the snapshot shares no pause object with the live
     * list. copy is shallow, so the Athlete objects are still shared.
     */
    val athletePauseElements: ArrayList<AthletePause> = ArrayList(settings.athletePauses.map { it.copy(pause = it.pause?.let { p -> app.data.MinutesSeconds(p.minutes, p.seconds) }) })
    val startType: AthleteSettings.StartType = settings.startType
    val min_onYourMarks_set_delay_millis = settings.minOnYourMarksDelayMillis
    val max_onYourMarks_set_delay_millis = settings.maxOnYourMarksDelayMillis
    val min_set_go_delay_millis = settings.minSetGoDelayMillis
    val max_set_go_delay_millis = settings.maxSetGoDelayMillis
    val beepDelay = settings.beepDelay
    val startGunThreshold = settings.startGunThreshold
    val numberOfTimingsPerRun = settings.numberOfTimingsPerRun
    val numberOfSeries = settings.numberOfSeries
    val seriesBreakSeconds = settings.seriesBreakSeconds

    /** The device the configuration is on. */
    val deviceName: String get() = app.util.DelayUtils.getDeviceName()
}
