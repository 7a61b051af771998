/*
 * Offers two buttons whose clicks are handled by TimerClickListener with codes 0 and 1. The two
 * nested callbacks open the session configuration screen and show the accuracy dialog. Each
 * callback holds the fragment so it can reach its context and strings.
 */
package com.bralator.photofinish.view.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.athletes.TimerClickListener
import camera.DialogClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import util.DialogBuilder

/** The timer tab: start a timing session, or read about the timing's accuracy. */
class TimerFragment : BossFragment() {
    override fun getScreenName(): String = "TimerFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_timer, container, false)
        view.findViewById<View>(R.id.buttonStartTimer).setOnClickListener(TimerClickListener(this, 0))
        view.findViewById<View>(R.id.buttonAccuracy).setOnClickListener(TimerClickListener(this, 1))
        return view
    }

    /** Opens the session configuration to start a timing. */
    class StartTimerCallback(private val fragment: TimerFragment) : () -> Unit {
        override fun invoke() {
            // Requires the fragment to be attached, since requireContext throws otherwise.
            fragment.startActivity(Intent(fragment.requireContext(), ConfigurationActivity::class.java))
        }
    }

    /** Explains the timing's accuracy and offers the full report. */
    class AccuracyInfoCallback(private val fragment: TimerFragment) : () -> Unit {
        override fun invoke() {
            // The report button's work is done by DialogClickListener with code 5; Cancel only
            // closes the dialog.
            DialogBuilder(fragment.requireContext()).setMessage(fragment.getString(R.string.accuracy_info))
                .setPositiveButton(fragment.getString(R.string.accuracy_report), DialogClickListener(fragment, 5))
                .setNegativeButton(fragment.getString(R.string.cancel), null).show()
        }
    }
}
