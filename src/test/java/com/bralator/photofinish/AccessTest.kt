/*
 * Robolectric tests that either seed BillingClient's test purchases or leave them empty, then
 * start MainActivity. They check AccessManager.currentLevel, the pro badge, the toolbar menu and
 * the dialogs. cleanUp clears the added purchases after each test.
 */
package com.bralator.photofinish

import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import app.core3.AccessManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.appbar.MaterialToolbar
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Pro access: FREE with the store as it comes, PRO with a purchase, and promo keys refused. */
@RunWith(RobolectricTestRunner::class)
class AccessTest {
    /**
     * The application context, used for string resources and secure settings.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Marks onboarding as done before building the activity, then passes the activity to
     * Screens.texts.
     */
    private fun startMain(): MainActivity {
        Screens.onboarded()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.texts(activity)
        return activity
    }

    /**
     * Runs after every test, so a purchase added in one test does not carry into the next.
     */
    @After
    fun cleanUp() = BillingClient.removePurchasesForTest()

    @Test
    fun withoutPurchasesTheAppIsFreeAndTheMultiSwitchOffersPro() {
        val main = startMain()
        assertEquals(AccessManager.AccessLevel.FREE, AccessManager.currentLevel)
        assertEquals(View.GONE, main.findViewById<View>(R.id.proBadge).visibility)

        val configuration = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        // As a FREE user, clicking the multi switch must raise the dialog with the pro message.
        configuration.findViewById<CompoundButton>(R.id.switchMulti).performClick()
        assertTrue(Screens.dialogTexts().contains(app.getString(R.string.you_need_pro_for_multi)))
        // The positive button leads on to the store, and the test waits for its unavailable
        // message.
        Screens.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.store_unavailable)) }
    }

    @Test
    fun aPurchasedSubscriptionGivesProAndTheBadge() {
        // Adds a subscription for the unlimited product before start, so the main screen can find
        // it.
        BillingClient.addPurchaseForTest(Purchase(BillingClient.ProductType.SUBS, "photofinishpro_unlimited", "t1"))
        val main = startMain()
        // The level may change only after start, so the test waits for it before checking the
        // badge.
        Screens.waitFor { AccessManager.currentLevel == AccessManager.AccessLevel.PHOTO_FINISH_PRO_SUBSCRIPTION }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.proBadge).visibility)
        val menu = main.findViewById<MaterialToolbar>(R.id.topAppBar).menu
        // With a subscription, get pro is hidden and cancel subscription is shown.
        assertEquals(listOf(false, true), listOf(R.id.action_get_pro, R.id.action_cancel_subscription).map { menu.findItem(it).isVisible })
    }

    @Test
    fun aPromoKeyIsRefusedWithTheErrorMessage() {
        // A fixed ANDROID_ID gives the device the same identity on every run of this test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val main = startMain()
        AccessManager.openRedeemKeyDialog(main)
        // The redeem dialog is the latest dialog shown.
        val redeem = ShadowDialog.getLatestDialog()
        redeem.findViewById<EditText>(R.id.KeyEditField).setText("ABCD-1234")
        redeem.findViewById<Button>(R.id.buttonRedeem).performClick()
        Screens.waitFor { Screens.dialogTexts().contains(app.getString(R.string.error_try_again)) }
        // After the refusal, the level must still be FREE.
        assertEquals(AccessManager.AccessLevel.FREE, AccessManager.currentLevel)
    }
}
