/*
 * Shows one stored session, found by the "sessionId" argument: its name, one row per run, and
 * buttons to rename, delete or go back. The rows are rebuilt from the session each time the
 * repository reports an update. A tap navigates to the run screen with the session id and the
 * tapped position as the run index.
 */
package com.bralator.photofinish.view.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.core3.AthleteRepository
import app.core3.SessionRepository
import app.firebase.FirebaseHolder
import app.ui.session.DialogActionClickListener
import camera.DialogClickListener
import camera.ViewClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.service.SessionData
import com.bralator.photofinish.view.common.BossFragment
import util.DialogBuilder

/** One stored session: its name (to rename), its runs (to open), and its deletion. */
class SingleSessionFragment : BossFragment() {
    lateinit var session: SessionData

    override fun getScreenName(): String = "SingleSessionFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        session = SessionRepository.findSession(requireArguments().getString("sessionId"))!!
        val view = inflater.inflate(R.layout.fragment_single_session, container, false)
        val title = view.findViewById<TextView>(R.id.textSessionName)
        val runList = view.findViewById<ListView>(R.id.runListView)
        // Rebuilds the title and a new adapter from the current session object instead of changing
        // rows in place.
        val refresh = {
            title.text = session.info
            runList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, session.runs.mapIndexed { index, run ->
                val athlete = run.athleteId?.let { AthleteRepository.findAthleteById(it)?.name }
                // A row joins its parts with two spaces and skips an unknown athlete and a run
                // without splits. For example, the second run, named "Heat B", with no athlete and
                // no splits reads "2. Heat B"; a null name leaves just "2. ".
                listOfNotNull("${index + 1}. ${run.name ?: ""}", athlete, run.splits.lastOrNull()?.let { FirebaseHolder.formatTime(it.time) })
                    .joinToString("  ")
            })
        }
        refresh()
        // Registered with the view's lifecycle owner, since refresh writes to this view's widgets.
        SessionRepository.updatedIndex.addListener(viewLifecycleOwner) { refresh() }
        // The position equals the run index because the rows are built in the order of
        // session.runs.
        runList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            NavHostFragment.findNavController(this).navigate(R.id.singleRunFragment,
                Bundle().apply { putString("sessionId", session.id); putInt("runIndex", position) })
        }
        view.findViewById<View>(R.id.buttonRename).setOnClickListener { showRenameDialog() }
        view.findViewById<View>(R.id.buttonDeleteSession).setOnClickListener {
            DialogBuilder(requireContext()).setMessage(getString(R.string.delete_session_message))
                .setPositiveButton(getString(R.string.delete), DialogClickListener(this, 4))
                .setNegativeButton(getString(R.string.cancel), null).show()
        }
        view.findViewById<View>(R.id.buttonBack).setOnClickListener(ViewClickListener(this, 2))
        return view
    }

    private fun showRenameDialog() {
        val dialog = DialogBuilder(requireContext()).setLayout(R.layout.alert_rename_session).build()
        val editText = dialog.findViewById<AutoCompleteTextView>(R.id.editTextSessionName)!!
        // The field starts with session.info, the same text the title shows.
        editText.setText(session.info)
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The save button's listener gets the keyboard service, the field and the dialog; the
        // saving itself happens there.
        dialog.findViewById<View>(R.id.buttonSaveName)!!.setOnClickListener(DialogActionClickListener(imm, editText, this, dialog, 0))
    }
}
