/*
 * Looks up the series screen's views once, by id, in the activity given, so it must be made after
 * that activity's layout is set. Controls and PauseInfo only group those lookups. A missing id
 * fails here, since each field is declared non-null.
 */
package com.bralator.photofinish.view.ongoingsession

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bralator.photofinish.R

/** The views of the series run screen that its listeners reach. */
class SeriesModeBinding(activity: Activity) {
    class Controls(@JvmField val container: View)

    class PauseInfo(activity: Activity) {
        @JvmField val pauseInfoContainer: View = activity.findViewById(R.id.pauseInfoContainer)
        @JvmField val textAthleteName: TextView = activity.findViewById(R.id.textAthleteName)
        @JvmField val textAthleteNumber: TextView = activity.findViewById(R.id.textAthleteNumber)
        @JvmField val textPauseMinutes: TextView = activity.findViewById(R.id.textPauseMinutes)
        @JvmField val textPauseSeconds: TextView = activity.findViewById(R.id.textPauseSeconds)
    }

    @JvmField val controlsLayout: View = activity.findViewById(R.id.controlsLayout)
    @JvmField val controls = Controls(activity.findViewById(R.id.controlsContainer))
    /**
     * SeriesModeActivity casts this to MaterialButton, so the layout must use one.
     */
    @JvmField val expandView: View = activity.findViewById(R.id.expandView)
    @JvmField val pauseInfo = PauseInfo(activity)
}
