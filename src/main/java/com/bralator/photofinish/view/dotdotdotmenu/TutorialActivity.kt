package com.bralator.photofinish.view.dotdotdotmenu

import camera.CameraActivity

/** The tutorial videos screen. */
class TutorialActivity : CameraActivity()
