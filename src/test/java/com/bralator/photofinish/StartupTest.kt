package com.bralator.photofinish

import android.Manifest
import android.content.pm.PackageManager
import androidx.room.Room
import app.core3.SessionRepository
import app.data.Run
import app.data.Session
import app.data.Time
import com.bralator.photofinish.database.AppDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The startup chain of MainActivity: stored history, its one-time move, version check, permissions. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun cleanUp() {
        FirebaseFirestore.getInstance().enableNetwork()
        FirebaseFirestore.getInstance().collection("info").document("version").delete()
    }

    @Test
    fun oldRoomHistoryMovesIntoTheStoreOnce() {
        Screens.onboarded()
        val db = Room.databaseBuilder(app, AppDatabase::class.java, AppDatabase.NAME).allowMainThreadQueries().build()
        val session = db.sessionDao().insertSession(Session(0, "Tuesday", 5000L, null))
        val run = db.runDao().insertRun(Run(0, session, "60 m", "wet"))
        db.timeDao().insertTime(Time(0, run, 7_250L, null))
        db.runDao().insertRun(Run(0, session, "no times", null))
        db.close()

        start()
        Screens.waitFor { app.getSharedPreferences("", 0).getBoolean("historyTransferred9", false) }
        val moved = SessionRepository.sessions.single()
        assertEquals("Tuesday", moved.info)
        assertEquals(5000L, moved.epochTime)
        assertEquals(listOf(listOf(7_250L)), moved.runs.map { run -> run.splits.map { it.time } })

        start()
        Screens.waitFor { SessionRepository.sessions.isNotEmpty() }
        assertEquals(1, app.filesDir.list()!!.count { it.startsWith("s-") })
    }

    @Test
    fun storedSessionsAreListedInTheHistory() {
        Screens.onboarded()
        File(app.filesDir, "s-abc.json").writeText("""{"id":"abc","epochTime":1000,"info":"Club meet","runs":[],"version":1}""")
        val activity = start()
        Screens.waitFor { SessionRepository.sessions.any { it.id == "abc" } }
        activity.navController.navigate(R.id.sessionsFragment)
        assertTrue(Screens.texts(activity).contains("Club meet"))
    }

    @Test
    fun aRequiredVersionAboveTheAppsShowsTheUpdateDialog() {
        Screens.onboarded()
        FirebaseFirestore.getInstance().collection("info").document("version").set(mapOf(
            "newestVersion" to 999L, "minimumRequiredVersion" to BuildConfig.VERSION_CODE + 1L,
            "exitWhenVersionLowerThanMinRequiredVersion" to false))
        start()
        Screens.waitFor { Screens.dialogTexts().isNotEmpty() }
        assertTrue(Screens.dialogTexts().contains(app.getString(R.string.update_required)))
    }

    @Test
    fun aFailedVersionReadStillStartsAndDeniedPermissionsOfferARetry() {
        Screens.onboarded()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        FirebaseFirestore.getInstance().disableNetwork()
        val activity = start()
        // Offline, the start goes on to the permissions, which ask to be granted.
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.please_grant_all_permissions)) }
        Screens.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        Screens.waitFor { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        val denied = request.requestedPermissions.map {
            if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied.toIntArray())
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.pf_will_not_work)) }
        assertTrue(Screens.dialogTexts().contains(app.getString(R.string.ok_I_will_grant)))
    }
}
