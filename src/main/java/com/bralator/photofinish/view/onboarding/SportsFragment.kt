/*
 * Onboarding sport picker in which each AccessManager.Sport button gets a SportClickListener
 * carrying the sport, this fragment and the permission state. SportSelectionListener decides the
 * next screen: hear-about-us when permissions were granted, the permissions screen otherwise. The
 * chosen sport never affects the destination.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import actions.SportClickListener
import app.core3.AccessManager
import app.core3.PermissionService
import androidx.navigation.fragment.NavHostFragment
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment

class SportsFragment : BossFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_sports, container, false)

        // Read once when the view is created. If permissions change while this screen is showing,
        // the listeners keep the old value until the view is rebuilt.
        val granted = PermissionService(requireHostActivity(), this).isGranted()
        // One button per sport option
        AccessManager.Sport.values().forEach {
            view.findViewById<Button>(it.viewId)
                .setOnClickListener(SportClickListener(it, this, granted))
        }
        return view
    }

    override fun getScreenName(): String = "SportsFragment"

    class SportSelectionListener(
        private val granted: Boolean,
        private val fragment: SportsFragment
    ) : Function1<AccessManager.Sport, Unit> {

        override fun invoke(sport: AccessManager.Sport) {
            // For example, granted = false sends the user to the permissions screen whichever
            // sport was tapped.
            val action = if (granted) R.id.action_sportsFragment_to_hearAboutUsFragment
                else R.id.action_sportsFragment_to_permissionsFragment
            NavHostFragment.findNavController(fragment).navigate(action, null, null, null)
        }
    }
}
