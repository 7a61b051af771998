/*
 * Builds the "how did you hear about us" onboarding screen. Each HearAboutOption button gets an
 * ActionClickListener carrying this fragment, a Firebase Analytics instance and the option.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.firebase.analytics.FirebaseAnalytics
import actions.HearAboutOption
import app.core3.ActionClickListener
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment

class HearAboutUsFragment : BossFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_hear_about_us, container, false)
        val analytics = FirebaseAnalytics.getInstance(requireContext())

        // Every enum constant needs a button with its viewId in this layout. Otherwise
        // findViewById returns null and setOnClickListener throws a NullPointerException.
        HearAboutOption.values().forEach { option ->
            view.findViewById<Button>(option.viewId).setOnClickListener(
                ActionClickListener(
                    this, analytics, option, 2
                )
            )
        }
        return view
    }

    override fun getScreenName(): String = "HearAboutUsFragment"
}
