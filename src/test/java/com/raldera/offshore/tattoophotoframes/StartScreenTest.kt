/*
 * Exercises AdActivity, the start screen. Its buttons must start MainActivity, Change_Language,
 * About_us and the store listing, and its WebView must load the more-from-us page and hand tapped
 * links to other apps. Other tests cover the rate button without a store app, remove-ads without
 * network or billing, the no-ads preference, and the double back press. tap() clicks a view, runs
 * the main looper and returns the next started intent, or null if nothing was started.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.raldera.offshore.tattoophotoframes.change_language.Change_Language
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The rate button opens the store app's URI, and the web listing when nothing can handle that
     * URI.
     */
    private val store = "market://details?id=" + app.packageName
    private val web = "http://play.google.com/store/apps/details?id=" + app.packageName

    @Before
    fun server() = ApiStandIn.start()

    private fun start(): AdActivity = launch(Intent(app, AdActivity::class.java))

    private fun AdActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    /** No app answers implicit intents but a browser for [url]. */
    private fun onlyBrowserFor(url: String) {
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device without that app.
        shadowOf(app).checkActivities(true)
        // Only the web listing URL resolves, to a made-up browser, so the market URI has no
        // handler.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
    }

    @Test
    fun startScreenOpensItsScreensTheStoreAndTheMoreFromUsPage() {
        val ad = start()
        assertEquals(MainActivity::class.java.name, ad.tap(R.id.btn_start)!!.component!!.className)
        assertEquals(Change_Language::class.java.name, ad.tap(R.id.btn_chg_ln)!!.component!!.className)
        assertEquals(About_us::class.java.name, ad.tap(R.id.btn_abt_us)!!.component!!.className)
        assertEquals(store, ad.tap(R.id.btn_rate)!!.dataString)
        assertNotNull(ad.findViewById<AdView>(R.id.onstart_adView).adListener)

        val page = ad.findViewById<WebView>(R.id.webview)
        assertEquals(app.getString(R.string.morefromus_url), shadowOf(page).lastLoadedUrl)
        // pdia shows while the page loads, and onPageFinished must dismiss it.
        assertTrue(ad.pdia.isShowing)
        val client = shadowOf(page).webViewClient
        client.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        assertFalse(ad.pdia.isShowing)
        // Returning true means the client takes the link itself, by starting a VIEW intent for it.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://apps.example/app"))
        assertEquals("https://apps.example/app", shadowOf(ad).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAStoreAppRateOpensTheWebListingAndPageLinksStayInTheWebView() {
        val ad = start()
        onlyBrowserFor(web)
        assertEquals(web, ad.tap(R.id.btn_rate)!!.dataString)
        val page = ad.findViewById<WebView>(R.id.webview)
        // When the store link cannot be opened, the client returns false and shows
        // playstore_not_installed.
        assertFalse(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, store))
        assertEquals(app.getString(R.string.playstore_not_installed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsNeedsANetworkAndPlayBillingWhichIsMissingHere() {
        val ad = start()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The real network info is kept so it can be restored below.
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        // Offline, remove-ads starts nothing and shows no toast.
        assertNull(ad.tap(R.id.btn_no_ad))
        assertNull(ShadowToast.getLatestToast())

        shadowOf(cm).setActiveNetworkInfo(online)
        ad.tap(R.id.btn_no_ad)
        waitUntil { ShadowToast.getLatestToast() != null }
        // The test environment has no Play billing service, so setup fails with this message and
        // both the preference and the label stay unchanged.
        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast())
        assertFalse(GlobalSharedPreference(ad).getnoAds())
        assertEquals(app.getString(R.string.remove_ad), ad.findViewById<TextView>(R.id.tvRemoveAd).text)
    }

    @Test
    fun withAdsRemovedNoBannerLoadsAndRemoveAdsDoesNothing() {
        GlobalSharedPreference(app).set_no_ads(true)
        val ad = start()
        // With ads removed the banner gets no ad listener, which the test takes as no banner load.
        assertNull(ad.findViewById<AdView>(R.id.onstart_adView).adListener)
        assertEquals(MainActivity::class.java.name, ad.tap(R.id.btn_start)!!.component!!.className)
        assertNull(ad.tap(R.id.btn_no_ad))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun backTwiceOffersARecommendedAppWhoseExitLeavesTheApp() {
        val ad = start()
        // AppChecker's fetch runs on AsyncTask's serial executor: once a later task runs, it has ended.
        val fetched = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { fetched.countDown() }
        waitUntil { fetched.count == 0L }
        // Running the looper delivers the fetch result that was posted to the main thread.
        shadowOf(getMainLooper()).idle()

        // The first press only warns with back_exit and keeps the activity.
        ad.onBackPressed()
        assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(ad.isFinishing)
        var exit: TextView? = null
        // The second press shows the offer on two of three random draws; a press that draws none keeps the window open.
        repeat(40) {
            if (exit == null) {
                ad.onBackPressed()
                // Only a dialog whose tv_later reads "Exit" counts as the offer.
                exit = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_later)?.takeIf { it.text == "Exit" }
            }
        }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString()
        assertTrue(title, title == "Recommended One" || title == "Recommended Two")
        exit!!.performClick()
        // Exit must finish the activity, not just close the dialog.
        assertTrue(ad.isFinishing)
    }
}
