package com.bralator.photofinish.view.ongoingsession

/** The run screen of the basic and advanced modes: the athletes run one after another. */
class BasicAndAdvancedModeActivity : OngoingSessionActivity()
