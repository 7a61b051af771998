package actions

import com.bralator.photofinish.R

/** The answers to "how did you hear about us", each with its button. */
enum class HearAboutOption(val viewId: Int) {
    FRIEND_OR_COACH(R.id.button_hear_friend),
    SOCIAL_MEDIA(R.id.button_hear_social_media),
    YOUTUBE(R.id.button_hear_youtube),
    APP_STORE(R.id.button_hear_app_store),
    WEB_SEARCH(R.id.button_hear_web_search),
    OTHER(R.id.button_hear_other)
}
