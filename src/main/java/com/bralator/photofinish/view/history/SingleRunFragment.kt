/*
 * Shows one run of a stored session, chosen by the "sessionId" and "runIndex" arguments. It shows
 * the run's name, an adapter over its splits, a delete button that asks first and a back button.
 * The delete and back work is done by listener objects that are given this fragment.
 */
package com.bralator.photofinish.view.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core3.SessionRepository
import app.ui.session.SplitListAdapter
import camera.CameraActivity
import camera.DialogClickListener
import camera.ViewClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import util.DialogBuilder

/** One run of a stored session: its splits with their photos, and its deletion. */
class SingleRunFragment : BossFragment() {
    lateinit var sessionId: String

    @JvmField
    var runIndex = 0

    override fun getScreenName(): String = "SingleRunFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument throws here; an unknown session, or a runIndex outside the session's
        // runs, throws at the next line.
        sessionId = requireArguments().getString("sessionId")!!
        runIndex = requireArguments().getInt("runIndex")
        val run = SessionRepository.findSession(sessionId)!!.runs[runIndex]
        val view = inflater.inflate(R.layout.fragment_single_run, container, false)
        view.findViewById<TextView>(R.id.textRunName).text = run.name
        view.findViewById<RecyclerView>(R.id.splitRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter gets a copy of the splits, so later changes to the run's own list don't
            // reach it.
            adapter = SplitListAdapter(requireActivity() as CameraActivity, ArrayList(run.splits), sessionId, runIndex)
        }
        view.findViewById<View>(R.id.buttonDeleteRun).setOnClickListener {
            // Only the positive button acts; Cancel just closes the dialog.
            DialogBuilder(requireContext()).setMessage(getString(R.string.delete_run_message))
                .setPositiveButton(getString(R.string.delete), DialogClickListener(this, 3))
                .setNegativeButton(getString(R.string.cancel), null).show()
        }
        view.findViewById<View>(R.id.buttonBack).setOnClickListener(ViewClickListener(this, 1))
        return view
    }
}
