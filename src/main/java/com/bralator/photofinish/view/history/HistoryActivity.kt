package com.bralator.photofinish.view.history

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import camera.CameraActivity
import com.bralator.photofinish.R

/** Shows one stored session (extra "sessionId"), and from it one run with its splits. */
class HistoryActivity : CameraActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        val navController = (supportFragmentManager.findFragmentById(R.id.historyNavHost) as NavHostFragment).navController
        navController.setGraph(R.xml.nav_history, intent.extras)
    }
}
