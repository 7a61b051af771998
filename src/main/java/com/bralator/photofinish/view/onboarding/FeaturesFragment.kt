/*
 * Shows the onboarding features screen with prices filled in and wires its buttons to click
 * listeners. While the view exists, it watches AccessManager's access level and shows a
 * confirmation dialog once the level leaves FREE. navigateToNextStep then goes to the
 * hear-about-us screen if permissions are granted, and to the permissions screen if not.
 * permissionService is set in onCreateView, so that must run before navigateToNextStep. Listeners
 * registered under this fragment are cleared in onDestroyView.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import actions.FragmentClickListener
import app.core3.AccessManager
import app.core3.PermissionService
import app.dialog.DialogDismissListener
import app.dialog.DialogButtonListener
import androidx.navigation.fragment.NavHostFragment
import camera.ViewClickListener
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import util.DialogBuilder
import util.Logger

class FeaturesFragment : BossFragment() {

    /**
     * Assigned only in onCreateView. Calling navigateToNextStep before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var permissionService: PermissionService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Rebuilt on each view creation, so it always refers to the current host activity.
        permissionService = PermissionService(requireHostActivity(), this)
        val view = inflater.inflate(R.layout.fragment_onboarding_features, container, false)
        val buttonTryYearly = view.findViewById<Button>(R.id.button_try_free_and_subscribe)
        view.findViewById<Button>(R.id.button_enter_promo_code)
            .setOnClickListener(FragmentClickListener(this, 0))

        // Once the access level is no longer FREE, stop listening and confirm the unlock in a dialog
        AccessManager.accessLevel.addListener(this) {
            // Any level other than FREE counts, so the first upgrade of any kind triggers the
            // dialog.
            if (it != AccessManager.AccessLevel.FREE) {
                Logger.log(
                    "featuresFragmenttyp",
                    "FeaturesFragment.onAccessLevelChanged() - navigate to PermissionsFragment"
                )

                AccessManager.accessLevel.removeListeners(this)
                DialogBuilder(requireHostActivity()).apply {
                    setMessage(getString(R.string.pro_unlock_success))
                    setOnDismissListener(DialogDismissListener(this@FeaturesFragment, 1))
                    setPositiveButton(getString(R.string.ok), DialogButtonListener(5))
                }.show()
            }
        }

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        val activity = requireActivity() as MainActivity
        buttonTryYearly.setOnClickListener(ViewClickListener(activity, 4))

        val featuresPriceInfo = view.findViewById<TextView>(R.id.onboarding_features_price_info)
        // The placeholders are replaced as plain text. Because "[price]" includes its closing
        // bracket, it never matches inside "[price_yearly]", so the order of the two replace calls
        // does not matter.
        featuresPriceInfo.text =
            getString(R.string.onboarding_features_price_info).replace("[price]", AccessManager.getPrice())
                .replace("[price_yearly]", AccessManager.getYearlyPrice())

        val lastFeatureText = view.findViewById<TextView>(R.id.onboarding_features_4)
        lastFeatureText.text = requireActivity().getString(R.string.onboarding_features_4)
        view.findViewById<ImageView>(R.id.close_button)
            .setOnClickListener(FragmentClickListener(this, 1))
        return view
    }

    fun navigateToNextStep() {
        // The permission state is read at call time, not at view creation, so a grant made on this
        // screen is taken into account.
        val action = if (permissionService.isGranted()) R.id.action_featuresFragment_to_hearAboutUsFragment
                     else R.id.action_featuresFragment_to_permissionsFragment
        NavHostFragment.findNavController(this).navigate(action, null, null, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both listener sets when the view goes away stops AccessManager from calling
        // back into this fragment after its views no longer exist.
        AccessManager.purchaseState.removeListeners(this)
        AccessManager.accessLevel.removeListeners(this)
        Logger.log("fragmentdestroytyp", "FeaturesFragment.onDestroyView()")
    }

    /**
     * This hook and the ones below only log, under the same tag as onDestroyView, so the teardown
     * order can be traced.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.log("fragmentdestroytyp", "FeaturesFragment.onDestroy()")
    }
    override fun onDetach() {
        super.onDetach()
        Logger.log("fragmentdestroytyp", "FeaturesFragment.onDetach()")
    }

    override fun onPause() {
        super.onPause()
        Logger.log("fragmentdestroytyp", "FeaturesFragment.onPause()")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("fragmentdestroytyp", "FeaturesFragment.onStop()")
    }

    override fun getScreenName(): String = "FeaturesFragment"

}
