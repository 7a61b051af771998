package com.bralator.photofinish.view.ongoingsession

import app.listeners.AthletePauseAdapter
import com.bralator.photofinish.model.Athlete

/** An athlete's row of a run screen: their detections, and whether the row is opened. */
class AthleteEntry(@JvmField val athlete: Athlete?) {
    @JvmField
    var expanded = false

    /** The detection selected in the opened row. */
    @JvmField
    var detectionId: Int? = null

    @JvmField
    var pauseAdapter: AthletePauseAdapter? = null

    @JvmField
    val detectionIds = ArrayList<Int>()
}
