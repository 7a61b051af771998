/*
 * Drives ConfigurationActivity under Robolectric to save, reload and delete a run configuration,
 * and to check the Pro gate of its tabs. open optionally adds a test subscription, builds
 * MainActivity and waits until AccessManager reflects it. It then adds two athletes and builds the
 * configuration screen. Menu actions go through menu, which waits out the click throttle. Dialogs
 * are driven through ShadowDialog, and pickConfiguration lays out the list dialog so its rows
 * exist. After each test the test purchases are removed.
 */
package com.bralator.photofinish

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.core3.AccessManager
import app.core3.AthleteRepository
import app.core3.SessionConfigStore
import app.settings.AthleteSettings
import app.settings.SessionConfigurationHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bralator.photofinish.model.Athlete
import com.bralator.photofinish.model.SessionMode
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The configuration screen: a run configured, saved, changed, loaded back and deleted; Pro-locked tabs. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    private lateinit var screen: ConfigurationActivity

    private fun open(pro: Boolean) {
        // The purchase is added before MainActivity is built, and the wait below depends on it.
        if (pro) BillingClient.addPurchaseForTest(Purchase(BillingClient.ProductType.SUBS, "photofinishpro_unlimited", "t1"))
        Screens.onboarded()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until free access is the opposite of pro: true without a purchase, false with one.
        Screens.waitFor { AccessManager.isFreeAccess() != pro }
        // Ann with number 1 and Ben with number 2 become the athletes the chooser lists.
        AthleteRepository.athletes.addAll(listOf(Athlete("Ann", 1, "a1"), Athlete("Ben", 2, "b2")))
        screen = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        Screens.texts(screen)
    }

    @After
    fun cleanUp() = BillingClient.removePurchasesForTest()

    private fun tab(): View = screen.currentTab.requireView()

    private fun click(view: View) {
        view.performClick()
        Screens.texts(screen)
    }

    private fun menu(id: Int) {
        // Menu clicks are taken once per 600 ms.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        screen.binding.topAppBar.menu.performIdentifierAction(id, 0)
        Screens.texts(screen)
    }

    private fun pickConfiguration(name: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.configurationList)
        // The dialog's list has no layout of its own here; measure and a 1000 x 1000 layout give
        // it child views to search by text.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.texts(it).contains(name) }.performClick()
        Screens.texts(screen)
    }

    private fun saveAs(name: String) {
        menu(R.id.action_save_config)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.textInputName).setText(name)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonSaveSessionConfig))
    }

    @Test
    fun aRunIsConfiguredSavedChangedLoadedAndDeleted() {
        open(pro = true)
        // The saved configuration is later expected to have mode CUSTOM_TRAINING, which this third
        // tab sets.
        screen.tabsFragment.tabLayout.getTabAt(2)!!.select()
        Screens.texts(screen)
        click(tab().findViewById(R.id.buttonBeep))
        click(tab().findViewById(R.id.buttonChooseAthletes))
        val chooser = screen.findViewById<RecyclerView>(R.id.athleteList)
        (0 until 2).forEach { click(chooser.findViewHolderForAdapterPosition(it)!!.itemView) }
        click(screen.findViewById(R.id.buttonConfirmAthletes))
        val pauses = tab().findViewById<RecyclerView>(R.id.athletePauseList)
        // Raises the first pause's minutes; the loaded pauses are later expected to be Ann with 2
        // minutes and Ben with 1.
        click(pauses.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.buttonMinutesPlus))
        saveAs("Sprint")
        assertEquals(screen.getString(R.string.config_saved_success), ShadowToast.getTextOfLatestToast())

        // Switching to detection after saving changes only the live settings, so the load below
        // must bring BEEP back.
        click(tab().findViewById(R.id.buttonDetection))
        assertEquals(AthleteSettings.StartType.DETECTION, SessionConfigurationHolder.settings.startType)
        menu(R.id.action_load_config)
        pickConfiguration("Sprint")
        val loaded = SessionConfigurationHolder.settings
        assertEquals(SessionMode.CUSTOM_TRAINING, loaded.mode)
        assertEquals(AthleteSettings.StartType.BEEP, loaded.startType)
        assertEquals(listOf("Ann" to 2, "Ben" to 1), loaded.athletePauses.map { it.athlete!!.name to it.pause!!.minutes })
        // Loading must also check the beep button in the current tab, not only change the
        // settings.
        assertEquals(R.id.buttonBeep, screen.currentTab.startTypeButtonGroup.checkedButtonId)

        menu(R.id.action_delete_config)
        pickConfiguration("Sprint")
        click(Screens.dialogButton(DialogInterface.BUTTON_POSITIVE))
        // Reloads the store from storage, so the check is on what was persisted, not on a stale
        // list.
        SessionConfigStore.load(screen)
        assertTrue(SessionConfigStore.sessionConfigs.none { it.configurationName == "Sprint" })
    }

    @Test
    fun aProTabAsksForProWhenUnpaid() {
        open(pro = false)
        // The TabLayout's first child is its strip of tab views; child 1 is the second tab.
        val strip = screen.tabsFragment.tabLayout.getChildAt(0) as LinearLayout
        // A lone ACTION_UP is dispatched to that tab view.
        strip.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        Screens.texts(screen)
        assertTrue(Screens.dialogTexts().contains(screen.getString(R.string.pro_to_start_session)))
        // The negative button leads on toward buying; the store_unavailable dialog only shows up
        // later, so its text is waited for.
        click(Screens.dialogButton(DialogInterface.BUTTON_NEGATIVE))
        Screens.waitFor { Screens.dialogTexts().contains(screen.getString(R.string.store_unavailable)) }
        // The pager must stay on the first tab.
        assertEquals(0, screen.tabsFragment.viewPager.currentItem)
    }

    @Test
    fun anEmptyConfigurationNameIsRefused() {
        open(pro = false)
        // A name of only spaces must be refused just like an empty one.
        saveAs("  ")
        assertEquals(screen.getString(R.string.please_enter_config_name), ShadowToast.getTextOfLatestToast())
    }
}
