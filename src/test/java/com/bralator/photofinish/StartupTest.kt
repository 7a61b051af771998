/*
 * Exercises MainActivity's start under Robolectric. Each test marks onboarding done first and then
 * sets up what the start reads: an old Room database file, a session JSON file, a Firestore
 * version document or denied permissions. It waits for the result with Screens.waitFor, because
 * the history move and the version read finish on other threads. The Firestore instance is
 * process-wide, so cleanUp turns its network back on and deletes the version document after each
 * test.
 */
package com.bralator.photofinish

import android.Manifest
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import app.core3.SessionRepository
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
        // As the old app's Room 2.4 made it: its tables, its schema hash and version 1.
        val file = app.getDatabasePath(AppDatabase.NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `Run` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionid` INTEGER NOT NULL, `name` TEXT, `additional_info` TEXT)")
            db.execSQL("CREATE TABLE `Session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `datetime` INTEGER, `previewImage` TEXT)")
            db.execSQL("CREATE TABLE `Time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runid` INTEGER NOT NULL, `value` INTEGER, `imageAfter` TEXT)")
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // Room keeps its single master row under id 42.
            db.execSQL("INSERT INTO room_master_table VALUES(42, 'e69233e1486666ce7bd31866ceb191cf')")
            db.execSQL("INSERT INTO Session VALUES(1, 'Tuesday', 5000, NULL)")
            // Run 2 has no Time rows, so after the move the session is expected to hold one run
            // with its 7250 split, as the assertion below shows.
            db.execSQL("INSERT INTO Run VALUES(1, 1, '60 m', 'wet'), (2, 1, 'no times', NULL)")
            db.execSQL("INSERT INTO Time VALUES(1, 1, 7250, NULL)")
            db.version = 1
        }

        start()
        // The move counts as done once this preference flag is true; waitFor fails after 10 s
        // otherwise.
        Screens.waitFor { app.getSharedPreferences("", 0).getBoolean("historyTransferred9", false) }
        val moved = SessionRepository.sessions.single()
        assertEquals("Tuesday", moved.info)
        assertEquals(5000L, moved.epochTime)
        assertEquals(listOf(listOf(7_250L)), moved.runs.map { run -> run.splits.map { it.time } })

        // A second start with the flag set must not move the database again, so there is still
        // exactly one s- file.
        start()
        Screens.waitFor { SessionRepository.sessions.isNotEmpty() }
        assertEquals(1, app.filesDir.list()!!.count { it.startsWith("s-") })
    }

    @Test
    fun storedSessionsAreListedInTheHistory() {
        Screens.onboarded()
        // A session file named s-<id>.json holding one JSON object; the history must list it by
        // its info text.
        File(app.filesDir, "s-abc.json").writeText("""{"id":"abc","epochTime":1000,"info":"Club meet","runs":[],"version":1}""")
        val activity = start()
        Screens.waitFor { SessionRepository.sessions.any { it.id == "abc" } }
        // Opens the history tab directly through the navigation controller.
        activity.navController.navigate(R.id.sessionsFragment)
        assertTrue(Screens.texts(activity).contains("Club meet"))
    }

    @Test
    fun aRequiredVersionAboveTheAppsShowsTheUpdateDialog() {
        Screens.onboarded()
        // A minimum one above this build's version code makes the app too old. With the exit flag
        // false, the start is expected to show the update-required dialog.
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
        // The camera is denied and a rationale is due for it, so the start is expected to explain
        // before it asks again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // Without a network the version read fails, and the start must still go on.
        FirebaseFirestore.getInstance().disableNetwork()
        val activity = start()
        // Offline, the start goes on to the permissions, which ask to be granted.
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.please_grant_all_permissions)) }
        Screens.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        Screens.waitFor { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request as the system would, with the camera refused and every other
        // permission granted.
        val denied = request.requestedPermissions.map {
            if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied.toIntArray())
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.pf_will_not_work)) }
        // After the refusal, the dialog warns that the app will not work and offers to grant the
        // permissions.
        assertTrue(Screens.dialogTexts().contains(app.getString(R.string.ok_I_will_grant)))
    }
}
