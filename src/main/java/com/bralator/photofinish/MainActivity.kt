package com.bralator.photofinish

import android.os.Bundle
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.room.Room
import app.dialog.NavDestinationListener
import camera.CameraActivity
import com.bralator.photofinish.database.AppDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The app's start: opens the history database and shows the main screen with its tabs. */
class MainActivity : CameraActivity() {

    companion object {
        lateinit var appDatabase: AppDatabase
        private var current: MainActivity? = null

        @JvmStatic
        fun instance(): MainActivity = current!!
    }

    @JvmField
    var isPro = false

    @JvmField
    var deviceInfo: TextView? = null
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        appDatabase = Room.databaseBuilder(applicationContext, AppDatabase::class.java, AppDatabase.NAME)
            .allowMainThreadQueries()
            .build()
        setContentView(R.layout.activity_main)
        deviceInfo = findViewById(R.id.deviceInfo)
        navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        navController.addOnDestinationChangedListener(NavDestinationListener(this))
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener {
            navController.navigate(it.itemId)
            true
        }
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    /** Shows this device's name, by which the other devices of a run know it. */
    fun updateDeviceInfo() {
        deviceInfo?.text = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
    }

    fun refreshUi() {
    }
}
