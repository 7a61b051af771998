package actions

import android.view.View
import app.core3.AccessManager
import com.bralator.photofinish.view.onboarding.FeaturesFragment

/** The paywall's buttons: 0 asks for a promo key, 1 closes the paywall and goes on. */
class FragmentClickListener(private val fragment: FeaturesFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 0) AccessManager.openRedeemKeyDialog(fragment.requireHostActivity()) else fragment.navigateToNextStep()
    }
}
