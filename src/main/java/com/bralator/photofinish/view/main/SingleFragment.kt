/*
 * Shows a screen whose two buttons each start a separate activity, one for tutorial videos and one
 * for configuring a new session.
 */
package com.bralator.photofinish.view.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import com.bralator.photofinish.view.dotdotdotmenu.TutorialActivity
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity

class SingleFragment : BossFragment() {
    /**
     * Returns a fixed label that identifies this screen to the BossFragment base class.
     */
    override fun getScreenName(): String = "SingleFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val param1 = it.getString("param1")
            val param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates without attaching to the container, because the fragment framework adds the
        // returned view itself.
        val view = inflater.inflate(R.layout.fragment_single, container, false)
        val button = view.findViewById<ExtendedFloatingActionButton>(R.id.button_tutorial_videos)
        // Sets the label in code, replacing whatever text the layout gives the button.
        button.text = getString(R.string.new_tutorial_videos)
        button.setOnClickListener {
            startActivity(Intent(this.requireActivity(), TutorialActivity::class.java))
        }
        // Looked up as a plain View because only its click listener is needed.
        view.findViewById<View>(R.id.buttonNewSession).setOnClickListener {
            startActivity(Intent(requireActivity(), ConfigurationActivity::class.java))
        }
        return view
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
