package com.bralator.photofinish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.room.Room
import a9.SessionAdapter
import app.core3.AccessManager
import app.core3.AthleteRepository
import app.core3.HistoryTransferTask
import app.core3.PermissionService
import app.core3.SessionLoaderThread
import app.core3.SessionRepository
import app.dialog.MainDialogClickListener
import app.dialog.NavDestinationListener
import app.dialog.SessionListObserver
import app.firebase.FirebaseHolder
import app.util.DelayUtils
import camera.CameraActivity
import com.bralator.photofinish.database.AppDatabase
import com.bralator.photofinish.service.SessionData
import com.bralator.photofinish.view.common.GeneralSettingsActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.FirebaseFirestore
import oblanex.AppSettings
import util.DialogBuilder
import java.text.DateFormat
import java.util.Date
import java.util.LinkedList

/**
 * The app's start. It opens the stored history, moves the old history into it once, checks for
 * a required update and the permissions, and shows onboarding on the first start, else the main
 * screen with its tabs.
 */
class MainActivity : CameraActivity() {

    companion object {
        lateinit var appDatabase: AppDatabase
        private var current: MainActivity? = null

        @JvmStatic
        fun instance(): MainActivity = current!!
    }

    /** The stored sessions, as the history tab reads them. */
    object SessionStore {
        fun loadSessions(): List<SessionData> = SessionRepository.sessions
    }

    @JvmField
    var isPro = false

    @JvmField
    var deviceInfo: TextView? = null

    @JvmField
    var permissionService: PermissionService? = null
    lateinit var navController: NavController

    /** The history tab's sessions, the ones selected for sharing, and its list adapter. */
    var sessions = LinkedList<SessionData>()
    val selectedItems = LinkedHashSet<SessionData>()
    var adapter: SessionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        appDatabase = Room.databaseBuilder(applicationContext, AppDatabase::class.java, AppDatabase.NAME)
            .allowMainThreadQueries()
            .build()
        FirebaseHolder.firestore = FirebaseFirestore.getInstance()
        AppSettings.load(this)
        AthleteRepository.loadAthletes(this)
        setContentView(R.layout.activity_main)
        deviceInfo = findViewById(R.id.deviceInfo)
        val toolbar = findViewById<MaterialToolbar>(R.id.topAppBar)
        toolbar.setOnMenuItemClickListener { onMenuItem(it.itemId) }
        findViewById<ImageView>(R.id.shareButton).setOnClickListener { shareSelectedSessions() }

        navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        val onboarded = getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("onboardingProgress", false)
        navController.graph = navController.navInflater.inflate(R.xml.nav_main).apply {
            startDestination = if (onboarded) R.id.singleFragment else R.id.advertisingFragment
        }
        navController.addOnDestinationChangedListener(NavDestinationListener(this))
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener {
            navController.navigate(it.itemId, null, NavOptions.Builder().setPopUpTo(R.id.singleFragment, false).build())
            true
        }
        showMainScreenIf(onboarded)

        permissionService = PermissionService(this, null)
        AccessManager.accessLevel.addListener(this, AccessLevelListener(this))
        AccessManager.start(this)
        SessionRepository.sessionsObservable.addListener(this, SessionListObserver(this))
        // The old history is moved only after the stored one is loaded, so both lists never mix.
        SessionLoaderThread(this) {
            SessionRepository.sessionsObservable.notifyListeners(SessionRepository.sessions)
            HistoryTransferTask(this, StartupCheck(this), TransferErrorDialog(this)).start()
        }.start()
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    private fun onMenuItem(itemId: Int): Boolean {
        when (itemId) {
            R.id.action_settings -> startActivity(Intent(this, GeneralSettingsActivity::class.java))
            R.id.action_get_pro -> onGetPro(null)
            R.id.action_cancel_subscription -> MainDialogClickListener(this, 0).onClick(null, 0)
            R.id.action_manage_subscription -> MainDialogClickListener(this, 4).onClick(null, 0)
        }
        return true
    }

    /** The start goes on after the version check: the permissions are asked for if missing. */
    fun startApp() {
        val service = permissionService ?: return
        if (getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("onboardingProgress", false) && !service.isGranted()) {
            DialogBuilder(this).setMessage(getString(R.string.please_grant_all_permissions))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), MainDialogClickListener(this, 5)).show()
        }
    }

    fun continueAfterVersionCheck() = startApp()

    /** The update-required dialog was closed without leaving the app. */
    fun resumeApp() = startApp()

    /** The end of onboarding, or a start after it: the main screen with its tabs. */
    fun showMainScreen() {
        if (navController.currentDestination?.id != R.id.singleFragment) {
            navController.navigate(R.id.singleFragment, null, NavOptions.Builder().setPopUpTo(R.id.nav_main, true).build())
        }
        showMainScreenIf(true)
    }

    private fun showMainScreenIf(shown: Boolean) {
        val visibility = if (shown) View.VISIBLE else View.GONE
        findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility = visibility
        findViewById<MaterialToolbar>(R.id.topAppBar).menu.setGroupVisible(R.id.menu_main, shown)
        if (shown) onAccessLevelResolved()
        deviceInfo?.visibility = visibility
    }

    fun onGetPro(view: View?) = AccessManager.startPurchase(this, null)

    fun activateFree() {
        isPro = false
    }

    fun activatePro() {
        isPro = true
        findViewById<Chip>(R.id.proBadge).visibility = View.VISIBLE
    }

    /** Once the main screen shows, its menu offers buying Pro, or managing the subscription that gives it. */
    fun onAccessLevelResolved() {
        val menu = findViewById<MaterialToolbar>(R.id.topAppBar).menu
        val main = findViewById<BottomNavigationView>(R.id.bottomNavigation).visibility == View.VISIBLE
        val subscribed = main && (AccessManager.currentLevel == AccessManager.AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION ||
                AccessManager.currentLevel == AccessManager.AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION_MONTHLY_OLD)
        menu.findItem(R.id.action_get_pro).isVisible = main && AccessManager.isFreeAccess()
        menu.findItem(R.id.action_cancel_subscription).isVisible = subscribed
        menu.findItem(R.id.action_manage_subscription).isVisible = subscribed
    }

    fun sessionStore() = SessionStore

    /** Shows this device's name, by which the other devices of a run know it. */
    fun updateDeviceInfo() {
        deviceInfo?.text = DelayUtils.getDeviceName()
    }

    /** The share button belongs to the history tab; its list follows the stored sessions. */
    fun refreshUi() = runOnUiThread {
        val onHistory = navController.currentDestination?.id == R.id.sessionsFragment
        findViewById<ImageView>(R.id.shareButton).visibility = if (onHistory) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.shareButtonBg).visibility = if (onHistory) View.VISIBLE else View.GONE
        sessions.clear()
        sessions.addAll(SessionRepository.sessions)
        selectedItems.retainAll(sessions)
        adapter?.notifyDataSetChanged()
    }

    /** Shares the selected sessions as CSV: one line per run, with its split times in seconds. */
    private fun shareSelectedSessions() {
        if (selectedItems.isEmpty()) {
            DialogBuilder(this).setMessage(getString(R.string.csv_alert)).setPositiveButton(getString(R.string.ok), null).show()
            return
        }
        val lines = mutableListOf("session;date;run;athlete;" + getString(R.string.csv_time))
        for (session in selectedItems) {
            val date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(session.epochTime))
            for (run in session.runs) {
                val athlete = run.athleteId?.let { AthleteRepository.findAthleteById(it)?.name } ?: ""
                lines += (listOf(session.info, date, run.name ?: "", athlete) + run.splits.map { FirebaseHolder.formatTime(it.time) })
                    .joinToString(";")
            }
        }
        val intent = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_TEXT, lines.joinToString("\n"))
        startActivity(Intent.createChooser(intent, null))
    }
}
