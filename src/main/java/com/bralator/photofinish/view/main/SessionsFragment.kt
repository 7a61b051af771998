/*
 * Shows the saved sessions as a list. Each time the view is created it loads them from the session
 * store, hands the list and its adapter to MainActivity, and wires item click and long-click
 * handlers that are given this fragment. The first creation ever also shows a one-time alert,
 * remembered in the Settings preferences, and every creation makes the activity's share button
 * visible.
 */
package com.bralator.photofinish.view.main

import a9.SessionAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import b9.SessionClickListener
import b9.SessionLongClickListener
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import app.dialog.DialogButtonListener
import java.util.LinkedList

class SessionsFragment : Fragment() {

    lateinit var listView: ListView
    /**
     * Reset to false in onResume.
     */
    var needsRefresh: Boolean = false

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = getArguments()
        if (args != null) {
            args.getString("param1")
            args.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val activity = getActivity()!!
        val sharedPreferences = activity
            .getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Stays false if no preferences object comes back. Otherwise a missing key counts as true,
        // so a fresh install sees the alert.
        var showAlertBox = false
        if (sharedPreferences != null) {
            showAlertBox = sharedPreferences.getBoolean("showShareAlertIfNeeded", true)
        }
        if (showAlertBox) {
            // The flag is written with commit, which saves synchronously, before the dialog is
            // built. This way the alert shows only once, even if the view is recreated right away.
            val editor = sharedPreferences.edit()
            editor.putBoolean("showShareAlertIfNeeded", false)
            editor.commit()
            val builder = AlertDialog.Builder(activity)

            builder.setMessage(getString(R.string.csv_alert))
            builder.setPositiveButton(getString(R.string.ok),
                 DialogButtonListener(0))
            val alert = builder.create()
            alert.show()
        }

        val mainActivity = activity as MainActivity
        // reset selected items
        mainActivity.selectedItems.clear()

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_sessions, container, false)

        // Load the session list
        listView = view.findViewById(R.id.sessionListView)
        val sessionStore = MainActivity.instance().sessionStore()
        // A fresh copy is loaded on every onCreateView. Both the list and its adapter are kept on
        // MainActivity, so code holding the activity works on the same data the ListView shows.
        mainActivity.sessions = LinkedList(sessionStore.loadSessions())
        mainActivity.adapter =  SessionAdapter(context!!, mainActivity.sessions)
        listView.adapter = mainActivity.adapter

        // The empty-state text is made visible only here; when sessions exist, it keeps the
        // visibility set in the layout.
        if(mainActivity.sessions.isEmpty()){
            val textViewNoSessions : TextView = view.findViewById(R.id.textViewNoSessions)
            textViewNoSessions.setVisibility(View.VISIBLE)
        }

        // The share buttons belong to the activity's layout, not this fragment's, so they are
        // looked up on the activity.
        val shareImageButton : ImageView = activity.findViewById(R.id.shareButton)

        shareImageButton.setVisibility(View.VISIBLE)

        val shareImageButtonBg : ImageView = activity.findViewById(R.id.shareButtonBg)
        shareImageButtonBg.setVisibility(View.VISIBLE)

        listView.onItemClickListener = SessionClickListener(this)
        listView.onItemLongClickListener = SessionLongClickListener(this)

        return view
    }



    override fun onResume() {
        super.onResume()
        needsRefresh = false

    }
}
