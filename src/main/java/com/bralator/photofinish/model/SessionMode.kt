package com.bralator.photofinish.model

import com.bralator.photofinish.R

/** The kinds of run a configuration sets up, one per tab of the configuration screen. */
enum class SessionMode(val modeName: String, val tabHintResId: Int, val tabDrawableRes: Int, val tabPosition: Int) {
    ADAPTIVE_TRAINING("Basic", R.string.mode_hint_basic, R.drawable.tab_single, 0),
    ADVANCED("Advanced", R.string.mode_hint_advanced, R.drawable.tab_multi, 1),
    CUSTOM_TRAINING("Custom training", R.string.mode_hint_custom, R.drawable.tab_custom, 2);

    /** The tab's page. */
    @JvmField
    val index = tabPosition
}
