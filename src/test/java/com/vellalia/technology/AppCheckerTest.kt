/*
 * Checks the update and recommended-app dialogs against ApiStandIn. Each test appends keys to the
 * copied app.properties, and the later value wins when Properties loads the file. The shipped file
 * is copied back after each test. dialogWith waits for a showing dialog that holds a given view,
 * because the dialogs appear only after the server replies.
 */
package com.vellalia.technology

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.raldera.offshore.tattoophotoframes.AdActivity
import com.raldera.offshore.tattoophotoframes.ApiStandIn
import com.raldera.offshore.tattoophotoframes.launch
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val props = File(ApiStandIn.data, "${app.packageName}/app.properties")

    @Before
    fun server() = ApiStandIn.start()

    @After
    fun restore() { File("stubs/api/data/${app.packageName}/app.properties").copyTo(props, true) }

    private fun dialogWith(id: Int): Dialog {
        var d: Dialog? = null
        waitUntil { d = ShadowDialog.getLatestDialog(); d?.isShowing == true && d!!.findViewById<View>(id) != null }
        return d!!
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun newerForcedVersionOnStartScreenShowsUpdateDialogWithoutLater() {
        // Version 2 with is_update 1 means a newer version that must be installed; the server
        // sends both values as integers.
        props.appendText("\nver_no=2\nis_update=1\n")
        val start = launch<AdActivity>(Intent(app, AdActivity::class.java))
        val d = dialogWith(R.id.textview_update)
        assertEquals("Tattoo Photo Frames", d.text(R.id.tv_title))
        // A forced update hides the later button.
        assertEquals(View.GONE, d.findViewById<View>(R.id.textview_latter).visibility)
        d.findViewById<View>(R.id.textview_update).performClick()
        assertFalse(d.isShowing)
        // Update opens this app's store listing.
        assertEquals("market://details?id=${app.packageName}", shadowOf(start).nextStartedActivity.dataString)
    }

    @Test
    fun checkforUpdateKeepsLaterWhenNotForcedAndShowsNothingWhenCurrent() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val current = CheckforUpdate(host)
        // With the shipped version, the first check only waits for a 200 reply. The single shown
        // dialog asserted below proves that this check showed none.
        waitUntil { current.responseCode == 200 }
        // Version 3 without is_update means a newer version that can be skipped.
        props.appendText("\nver_no=3\n")
        CheckforUpdate(host)
        val d = dialogWith(R.id.textview_latter)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        d.findViewById<View>(R.id.textview_latter).performClick()
        assertFalse(d.isShowing)
    }

    @Test
    fun currentVersionOffersEachRecommendedAppOnceOnBackThenExits() {
        GlobalSharedPreference(app).set_no_ads(true)
        val start = launch<AdActivity>(Intent(app, AdActivity::class.java))
        val checker = start.appChecker
        // Recommended details arrive asynchronously; a filled second description means the whole
        // reply was parsed.
        waitUntil { checker._recommended_description2.isNotEmpty() }
        // With true, the second button reads "Exit", which is the back-press form.
        checker.show_recommendedApps(true)
        var d = dialogWith(R.id.tv_install)
        assertEquals("Recommended One|Exit", d.text(R.id.tv_title) + "|" + d.text(R.id.tv_later))
        d.findViewById<View>(R.id.tv_install).performClick()
        // Install opens the store listing of the recommended package.
        assertEquals("market://details?id=com.example.recommended.one", shadowOf(start).nextStartedActivity.dataString)

        // The next call offers the second app instead of repeating the first.
        checker.show_recommendedApps(true)
        d = dialogWith(R.id.tv_install)
        assertEquals("Recommended Two", d.text(R.id.tv_title))
        d.findViewById<View>(R.id.tv_later).performClick()
        // Exit must both close the dialog and finish the activity.
        assertTrue(!d.isShowing && start.isFinishing)
    }
}
