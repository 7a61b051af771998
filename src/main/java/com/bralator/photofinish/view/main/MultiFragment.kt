/*
 * Builds the multi-device start screen: it inflates the layout, hides the pro badge for pro users,
 * sends the host and join buttons to their own activities, and on each resume picks the background
 * image from the saved detection mode. It must be hosted by MainActivity, because both
 * onCreateView and onResume cast the activity to it.
 */
package com.bralator.photofinish.view.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import com.bralator.photofinish.view.connection.JoinSessionActivity
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity

class MultiFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("fragmenttyp","Multi OnCreate")
        val args = getArguments()
        if (args != null) {
            args.getString("param1")
            args.getString("param2")
        }
        Log.d("fragmenttyp","returning OnCreate End")
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        Log.d("fragmenttyp","Multi onCreateView")
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_multi, container, false)

        // The cast throws ClassCastException under any other host activity. The same reference is
        // captured by both click listeners below.
        val activity = getActivity() as MainActivity
        if (activity.isPro) {
            val pro = view.findViewById<ImageView>(R.id.pro1)
            // INVISIBLE rather than GONE, so the badge keeps its space and the layout does not
            // shift.
            pro.visibility = View.INVISIBLE
        }

        // A host configures the run and switches multi on there; a joiner looks for a host.
        view.findViewById<View>(R.id.buttonHost).setOnClickListener {
            startActivity(Intent(activity, ConfigurationActivity::class.java))
        }
        view.findViewById<View>(R.id.buttonJoin).setOnClickListener {
            startActivity(Intent(activity, JoinSessionActivity::class.java))
        }

        Log.d("fragmenttyp","returning view")
        return view
    }

    override fun onResume() {
        Log.d("fragmenttyp","Multi onResume")
        super.onResume()
        var activity = getActivity() as MainActivity
        // Read on every resume rather than once, so a detection mode changed on another screen
        // shows when the user returns here.
        val sharedPreferences = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        val value = sharedPreferences.getLong("Options - detectionMode", 0)

        // Mode 0, which is also the default when the key is missing, gets the plain background.
        // Mode 1 gets the bike one, and any other value leaves the image the view already shows.
        if(value == 0L)
        {
            requireView().findViewById<ImageView>(R.id.background_multi).setImageResource(R.drawable.fragment_multi_background)
        }
        if(value == 1L) {
            requireView().findViewById<ImageView>(R.id.background_multi).setImageResource(R.drawable.fragment_multi_background_bike)

        }
        Log.d("fragmenttyp","Multi onResume end")
    }
}
