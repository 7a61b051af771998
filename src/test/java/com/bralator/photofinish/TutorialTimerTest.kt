/*
 * Runs the tutorial list twice, once per default locale, with a proxy player that only records the
 * video ids it is asked to load. It then checks the timer tab's start button and accuracy dialog
 * through the intents they start. The default locale is JVM-wide, so it is saved when the test
 * object is made and restored after each test.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralator.photofinish.view.dotdotdotmenu.TutorialActivity
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Locale

/** The tutorial videos, picked in the device's language, and the timer tab's two buttons. */
@RunWith(RobolectricTestRunner::class)
class TutorialTimerTest {
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /** The player, which would stream the video: it only notes which video it was asked to load. */
    private fun player(loaded: MutableList<Any?>) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, method, args ->
        if (method.name == "loadVideo") loaded += args[0]
        // A proxy must not return null where the interface method returns a primitive, so boolean
        // methods get false; void and object methods get null.
        if (method.returnType == java.lang.Boolean.TYPE) false else null
    } as YouTubePlayer

    @Test
    fun theFiveTutorialsArePlayedInTheDevicesLanguage() {
        Screens.onboarded()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.button_tutorial_videos).performClick()
        // The tutorial screen is built twice from this one intent.
        val intent = shadowOf(main).nextStartedActivity
        val loaded = mutableListOf<Any?>()
        for (language in listOf("de", "ja")) {
            Locale.setDefault(Locale(language))
            val tutorials = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
            // Replaces the screen's player before any card is clicked, so a click loads into the
            // recorder.
            tutorials.youTubePlayer = player(loaded)
            val list = tutorials.findViewById<RecyclerView>(R.id.tutorialList)
            Screens.texts(tutorials)
            assertEquals(5, list.adapter!!.itemCount)
            // Clicks the card at position 1, the second of the five.
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        }
        // The alignment tutorial in German, and in English where there is no Japanese one.
        assertEquals(listOf("UtnDFdtQ2ZE", "YoFaTvATDSM"), loaded)
    }

    @Test
    fun theTimerTabStartsATimingAndOffersTheAccuracyReport() {
        Screens.onboarded()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navController.navigate(R.id.timerFragment)
        Screens.texts(main)
        main.findViewById<View>(R.id.buttonStartTimer).performClick()
        assertEquals(ConfigurationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.buttonAccuracy).performClick()
        // Confirms the accuracy dialog; its positive button must start an ACTION_VIEW intent.
        Screens.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.texts(main)
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
    }
}
