/*
 * Takes a first launch of MainActivity through the onboarding destinations to the single-timer
 * screen. At each step it checks the current navigation destination, the bottom navigation's
 * visibility and the toolbar items shown. Before launch it seeds Firestore documents under
 * "dev-info", so it can check that the chosen sport's counter goes from 4 to 5 and that a YOUTUBE
 * counter is created at 1. A second launch in the same application must land on the single-timer
 * screen at once, using the onboarding flag stored by the first.
 */
package com.bralator.photofinish

import android.content.pm.PackageManager
import android.view.View
import app.core3.PermissionService
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The onboarding of a first start, and a second start that skips it. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aFirstStartGoesThroughTheOnboardingToTheMainScreen() {
        // Seeded before launch: FOOTBALL starts at 4 and the hear-about-us document starts empty.
        val devInfo = FirebaseFirestore.getInstance().collection("dev-info")
        devInfo.document("sports").set(mapOf("FOOTBALL" to 4L))
        devInfo.document("hear-about-us").set(emptyMap<String, Any>())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun click(id: Int) {
            Screens.texts(activity)
            activity.findViewById<View>(id).performClick()
            Screens.texts(activity)
        }
        assertEquals(R.id.advertisingFragment, activity.navController.currentDestination!!.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigation).visibility)
        val menu = activity.findViewById<MaterialToolbar>(R.id.topAppBar).menu
        // Ids of the toolbar items that are currently visible, in menu order.
        fun shownItems() = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        assertEquals(emptyList<Int>(), shownItems())

        click(R.id.buttonContinue)
        click(R.id.button_sport_football)
        assertEquals(R.id.permissionsFragment, activity.navController.currentDestination!!.id)
        click(R.id.button_give_permissions)
        // The permission request is not answered on its own in the test. The permissions are
        // granted on the shadow application, then the result is handed to the activity with every
        // entry granted, and that moves navigation on.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*PermissionService.PERMISSIONS.toTypedArray())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Screens.texts(activity)
        assertEquals(R.id.hearAboutUsFragment, activity.navController.currentDestination!!.id)
        click(R.id.button_hear_youtube)

        assertEquals(R.id.singleFragment, activity.navController.currentDestination!!.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNavigation).visibility)
        assertEquals(listOf(R.id.action_get_pro, R.id.action_settings), shownItems())
        assertTrue(app.getSharedPreferences("", 0).getBoolean("onboardingProgress", false))
        // The football choice raised the stored count by one.
        assertEquals(5L, devInfo.document("sports").get().result.get("FOOTBALL"))
        assertEquals(1L, devInfo.document("hear-about-us").get().result.get("YOUTUBE"))

        // A new activity in the same application reads the stored onboarding flag and skips
        // straight to the single-timer screen.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.singleFragment, second.navController.currentDestination!!.id)
    }
}
