/*
 * Starts MainActivity as an onboarded user and checks that its first screen shows the
 * tutorial-video text. It then selects the multi tab in the bottom navigation and checks the
 * destination, the visible pro1 image and the scale of the tab's background image.
 */
package com.bralator.photofinish

import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheMainScreenAndItsTabs() {
        Screens.onboarded()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.texts(activity).contains(activity.getString(R.string.new_tutorial_videos)))

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.multiFragment
        assertEquals(R.id.multiFragment, activity.navController.currentDestination!!.id)
        // Runs the posted main-thread work after the tab change before the views are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.pro1).visibility)
        // The tab's background, wider than the tab, is cropped to it, not stretched (a half row aside).
        val scale = FloatArray(9).also { activity.findViewById<ImageView>(R.id.background_multi).imageMatrix.getValues(it) }
        // The X and Y scales must agree within 2% of the Y scale, so the image keeps its aspect
        // ratio.
        assertEquals(scale[Matrix.MSCALE_Y], scale[Matrix.MSCALE_X], scale[Matrix.MSCALE_Y] / 50)
    }
}
