/*
 * Robolectric tests for the About screen and for how two screens handle billing purchases. The
 * first test taps each About row and checks the intent it starts: the store page, the more-apps
 * web screen, a share chooser built from the registered send targets, and a feedback mail. The
 * second test turns the shadow network off and then on again, to see the offline toast and then
 * the billing error. The third feeds handcrafted Purchase objects to the handlers of AdActivity
 * and About_us and checks that the no-ads flag and the remove-ad label come out as before.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): About_us = launch(Intent(app, About_us::class.java))

    private fun About_us.tap(id: Int): Intent {
        findViewById<View>(id).performClick()
        // Each tap is expected to start one activity. nextStartedActivity removes it from
        // Robolectric's queue, so a later tap sees only its own intent.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Registers a package that can handle plain-text ACTION_SEND, so the share button has targets
     * to list.
     */
    private fun shareApp(pkg: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_SEND).setType("text/plain"),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "Send" } })

    private fun purchase(state: Int) =
        Purchase("{\"productId\":\"remove_ad\",\"purchaseState\":$state,\"purchaseToken\":\"t\"}", "c2lnbmVk")

    @Test
    fun aboutShowsVersionAndOpensRateMoreShareAndFeedback() {
        val about = open()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // The Rate row opens the market Uri for this app's own package.
        assertEquals("market://details?id=" + app.packageName, about.tap(R.id.llRate).dataString)

        val more: Recom_Act = launch(about.tap(R.id.llMore))
        assertEquals(app.getString(R.string.morefromeus_about_us), more.supportActionBar!!.title)
        assertEquals(app.getString(R.string.morefromus_url), shadowOf(more.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Simulates a tap on the action bar's up arrow.
        shadowOf(more).clickMenuItem(android.R.id.home)
        assertTrue(more.isFinishing)

        shareApp("one.chat")
        shareApp("two.mail")
        val share = about.tap(R.id.llShare)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val first = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser's main intent targets the first registered package and the rest go into
        // EXTRA_INITIAL_INTENTS, in the order they were registered.
        assertEquals("one.chat", first.`package`)
        assertEquals(app.getString(R.string.invite_friends_share_other_message), first.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("two.mail"), share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).`package` })

        // The feedback row starts a chooser that wraps the mail intent.
        val mail = about.tap(R.id.llFeedback).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.scheme)
        assertEquals("feedback@apps.example", mail.data!!.schemeSpecificPart)
        assertEquals("Tattoo Photo Frames(v1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun removeAdsNeedsTheInternetAndPlayBillingWhichIsMissingHere() {
        val about = open()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Kept so that the connection can be restored after the offline check.
        val online = cm.activeNetworkInfo
        // A null active network makes the connectivity check return false.
        shadowOf(cm).setActiveNetworkInfo(null)
        about.findViewById<View>(R.id.ll_remove_ads).performClick()
        assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast())

        shadowOf(cm).setActiveNetworkInfo(online)
        about.findViewById<View>(R.id.ll_remove_ads).performClick()
        // Runs the main looper so that the billing client's setup callback, and its toast, happen
        // before the assertion.
        shadowOf(getMainLooper()).idle()
        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast())
        // The failed billing setup leaves the no-ads flag at its default false.
        assertFalse(GlobalSharedPreference(app).getnoAds())
    }

    @Test
    fun purchasesWithoutAVerifiableSignatureOrStillPendingLeaveAdsOn() {
        val start: AdActivity = launch(Intent(app, AdActivity::class.java))
        val about = open()
        val prefs = GlobalSharedPreference(app)
        // Pairs each screen's purchase handler with the label it updates, so one loop runs the
        // same checks against both screens.
        val screens = listOf<Pair<(List<Purchase>) -> Unit, TextView>>(
            start::handlePurchases to start.findViewById(R.id.tvRemoveAd),
            about::handlePurchases to about.findViewById(R.id.btn_removeadds))
        for ((handle, label) in screens) {
            // R.string.base64 holds no key: the bought item fails the check, which also ends the loop.
            handle(listOf(purchase(0), purchase(4)))
            assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast())
            assertFalse(prefs.getnoAds())
            assertNotEquals(app.getString(R.string.purchased), label.text.toString())

            // The flag is set first, so that the next check can show it being turned back off.
            prefs.set_no_ads(true)
            // Another product's purchase first: each purchase is matched on its own SKU.
            handle(listOf(Purchase("{\"productId\":\"coins\",\"purchaseState\":4,\"purchaseToken\":\"c\"}", "c2lnbmVk"), purchase(4)))
            assertEquals("Purchase is Pending. Please complete Transaction", ShadowToast.getTextOfLatestToast())
            assertFalse(prefs.getnoAds())
            // startsWith is used because the label may carry more text after the remove-ad string.
            assertTrue(label.text.startsWith(app.getString(R.string.remove_ad)))
        }
    }
}
