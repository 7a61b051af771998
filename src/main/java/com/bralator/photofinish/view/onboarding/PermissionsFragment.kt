/*
 * Shows the onboarding permissions screen, whose single button gets a ClickDispatcher holding a
 * PermissionService and this fragment. The two nested classes are no-argument Function0 callbacks,
 * each bound to one PermissionsFragment. One navigates to the hear-about-us screen, and the other
 * shows a short toast asking for all permissions.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import app.core3.ClickDispatcher
import app.core3.PermissionService
import androidx.navigation.fragment.NavHostFragment
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment

class PermissionsFragment : BossFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in a local rather than a field, so the click listener is its only holder after this
        // method returns.
        val permissionService = PermissionService(requireHostActivity(), this)
        val view = inflater.inflate(R.layout.fragment_onboarding_permissions, container, false)

        view.findViewById<Button>(R.id.button_give_permissions).setOnClickListener(
            ClickDispatcher(
                8, permissionService, this
            )
        )
        return view
    }

    override fun getScreenName(): String = "PermissionsFragment"

    // Runs once all permissions are granted
    class HearAboutUsNavigation(private val fragment: PermissionsFragment) :
        Function0<Unit> {

        /**
         * findNavController throws IllegalStateException if the fragment is no longer inside a
         * navigation host when this runs.
         */
        override fun invoke() {
            NavHostFragment.findNavController(fragment)
                .navigate(R.id.action_permissionsFragment_to_hearAboutUsFragment, null, null, null)
        }
    }

    // Runs when a permission was refused
    class PermissionDeniedToast(private val fragment: PermissionsFragment) :
        Function0<Unit> {

        /**
         * requireActivity throws IllegalStateException if the fragment is detached by the time the
         * toast is shown.
         */
        override fun invoke() {
            Toast.makeText(
                fragment.requireActivity(),
                fragment.requireActivity().getString(R.string.please_grant_all_permissions),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
