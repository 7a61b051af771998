package actions

import android.view.View
import app.core3.AccessManager
import app.state.OnboardingState
import com.bralator.photofinish.view.onboarding.SportsFragment

/** A sport was picked in onboarding: it is remembered, and onboarding goes on. */
class SportClickListener(
    private val sport: AccessManager.Sport,
    private val fragment: SportsFragment,
    private val granted: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        OnboardingState.preferredSport = sport
        SportsFragment.SportSelectionListener(granted, fragment).invoke(sport)
    }
}
