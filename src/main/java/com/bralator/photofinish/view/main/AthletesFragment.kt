/*
 * Lists the athletes held by AthleteRepository and shows an empty-state text when there are none.
 * Each create, update or delete that the repository reports refreshes the whole list and that
 * text. The add button is handled by a listener object.
 */
package com.bralator.photofinish.view.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.AthleteRepository
import app.ui.athletes.AthletesAdapter
import camera.CameraActivity
import camera.ViewClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The athletes tab: the list of athletes, and a button to add one. */
class AthletesFragment : BossFragment() {
    private lateinit var emptyText: TextView

    override fun getScreenName(): String = "AthletesFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_athletes, container, false)
        emptyText = view.findViewById(R.id.textNoAthletes)
        // The adapter is given the repository's list, and its callback only updates the empty
        // text.
        val adapter = AthletesAdapter(requireActivity() as CameraActivity, AthleteRepository.athletes) { showEmptyText() }
        view.findViewById<RecyclerView>(R.id.athletesRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        view.findViewById<FloatingActionButton>(R.id.buttonAddAthlete).setOnClickListener(ViewClickListener(this, 3))
        // One handler serves all three events: it ignores what changed and redraws every row.
        val refresh: (List<Any?>) -> Unit = {
            adapter.notifyDataSetChanged()
            showEmptyText()
        }
        AthleteRepository.createListeners.addListener(viewLifecycleOwner, refresh)
        AthleteRepository.updateListeners.addListener(viewLifecycleOwner, refresh)
        AthleteRepository.deleteListeners.addListener(viewLifecycleOwner, refresh)
        // Sets the text for the list as it is now, before any event arrives.
        showEmptyText()
        return view
    }

    private fun showEmptyText() {
        emptyText.visibility = if (AthleteRepository.athletes.isEmpty()) View.VISIBLE else View.GONE
    }
}
