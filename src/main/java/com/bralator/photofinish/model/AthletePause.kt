package com.bralator.photofinish.model

import app.data.MinutesSeconds

/**
 * An athlete in the order of a run, with the pause after their run; without an athlete it marks
 * the break between two series.
 */
data class AthletePause(val athlete: Athlete?, val pause: MinutesSeconds?) {
    /** Highlighted as the athlete to run now. */
    @Transient
    var isMarked = false

    val isSeriesBreak: Boolean get() = athlete == null
}
