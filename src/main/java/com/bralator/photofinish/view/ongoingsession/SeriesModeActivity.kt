/*
 * Expands the configured series into one flat list, hands its athletes to SessionActivity and
 * marks the run due now. The list must be filled before super.onCreate, which calls runAthletes()
 * to build its entries. After that, select(0) marks the first run, and each finished run moves the
 * mark on through onRunFinished.
 */
package com.bralator.photofinish.view.ongoingsession

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.ClickDispatcher
import app.data.MinutesSeconds
import app.listeners.AthletePauseAdapter
import camera.ViewClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.model.AthletePause
import com.google.android.material.button.MaterialButton

/**
 * The run screen of custom training: the athletes run in their order for each series, with their
 * pauses, and a break between series. The athlete to run is marked.
 */
class SeriesModeActivity : OngoingSessionActivity() {
    /** Every run of every series in order, with the series breaks. */
    @JvmField
    val athletePauses = ArrayList<AthletePause>()

    @JvmField
    var selectedAthletePause: AthletePause? = null
    lateinit var binding: SeriesModeBinding
    private lateinit var pauseList: RecyclerView
    private var selectedIndex = 0

    fun requireBinding(): SeriesModeBinding = binding

    /**
     * Break entries are built with a null athlete, so they drop out here: 3 series of A and B give
     * A, B, A, B, A, B.
     */
    override fun runAthletes() = athletePauses.mapNotNull { it.athlete }

    override fun onCreate(savedInstanceState: Bundle?) {
        for (series in 1..settings.numberOfSeries) {
            // Every series after the first is preceded by a break entry; 90 break seconds become
            // MinutesSeconds(1, 30).
            if (series > 1) athletePauses += AthletePause(null, MinutesSeconds(settings.seriesBreakSeconds / 60, settings.seriesBreakSeconds % 60))
            athletePauses += settings.athletePauses.map { it.copy() }
        }
        super.onCreate(savedInstanceState)
        // Built after super.onCreate, since its lookups need the layout that is already set by
        // then.
        binding = SeriesModeBinding(this)
        pauseList = findViewById(R.id.pauseList)
        pauseList.layoutManager = LinearLayoutManager(this)
        pauseList.adapter = AthletePauseAdapter(athletePauses, this, false, false, false)
        pauseList.visibility = View.VISIBLE
        binding.controlsLayout.visibility = View.VISIBLE
        findViewById<View>(R.id.collapseButton).setOnClickListener(ViewClickListener(this, 6))
        val expand = binding.expandView as MaterialButton
        expand.setOnClickListener(ClickDispatcher(2, binding.controls.container as ConstraintLayout, expand))
        findViewById<View>(R.id.buttonPauseInfo).setOnClickListener(ClickDispatcher(11, this, pauseList))
        binding.pauseInfo.pauseInfoContainer.setOnClickListener {
            it.visibility = View.GONE
            binding.controlsLayout.visibility = View.VISIBLE
        }
        binding.pauseInfo.textAthleteName.setOnClickListener(ViewClickListener(thumbButton, 7))
        select(0)
    }

    /** Marks the run at [index] (a series break is passed over) as the one to run now. */
    private fun select(index: Int) {
        athletePauses.forEach { it.isMarked = false }
        // Skips entries whose isSeriesBreak is true: in [A, B, break, A, B], select(2) lands on 3.
        // With no run left, the index becomes size, nothing is marked and selectedAthletePause is
        // null.
        selectedIndex = (index until athletePauses.size).firstOrNull { !athletePauses[it].isSeriesBreak } ?: athletePauses.size
        val next = athletePauses.getOrNull(selectedIndex)
        next?.isMarked = true
        selectedAthletePause = next
        pauseList.adapter?.notifyDataSetChanged()
    }

    /**
     * Called by SessionActivity when a run is saved, so the mark moves past the run just timed.
     */
    override fun onRunFinished() = select(selectedIndex + 1)
}
