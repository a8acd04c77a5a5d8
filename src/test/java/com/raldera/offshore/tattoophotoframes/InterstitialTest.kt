/*
 * Checks how ActivityShowInterstitial hands control back to MainActivity. When the interstitial's
 * listener reports the ad closed, the ad screen finishes with result code 1111 and an intent. Only
 * when MainActivity receives that result does it show the broken-light overlay and reset
 * add_intent_flag to 0.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @Test
    fun interstitialScreenReturns1111WhenTheAdClosesAndTheEditorGoesOn() {
        grantPermissions()
        val editor = launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        // A light overlay tapped while an ad is loaded: MainActivity.showInterstitial starts the ad screen.
        editor.setCurrent_brokenlight(1)
        // The flag is set to 2 here; the final assertion checks that handling the 1111 result sets
        // it back to 0.
        editor.add_intent_flag = 2
        editor.startActivityForResult(Intent(editor, ActivityShowInterstitial::class.java), 1111)
        val started = shadowOf(editor).nextStartedActivityForResult
        val screen = launch<ActivityShowInterstitial>(started.intent)
        // The ad-closed callback is called directly on the shared MyApplication interstitial
        // instead of waiting for a real ad to close.
        MyApplication.interstitial.adListener.onAdClosed()

        assertTrue(screen.isFinishing)
        assertEquals(1111, shadowOf(screen).resultCode)
        assertNotNull(shadowOf(screen).resultIntent)
        // The overlay stays hidden until the editor receives the result; the next lines deliver it
        // and check that the overlay appears.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.iv_brokenlight).visibility)
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.iv_brokenlight).visibility)
        assertEquals(0, editor.add_intent_flag)
    }
}
