package app.state

import app.core3.AccessManager

/** What the user answered in onboarding. */
object OnboardingState {
    @JvmField
    var preferredSport = AccessManager.Sport.OTHER
}
