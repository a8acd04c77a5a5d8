/*
 * Shows the app-wide interstitial ad as soon as this activity is created, then attaches a listener
 * to that shared ad. The listener logs the ad's impression, open, click and load events to
 * analytics. When the ad closes, it starts loading the next ad, returns result code 1111 to the
 * caller and finishes. On a load failure, it retries only if no load is already running and a
 * network check gets a response.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

class ActivityShowInterstitial : Activity(){
    lateinit var globalMethodClass: GlobalMethodClass

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here because every analytics callback below reads this lateinit field, which
        // throws if used before it is set.
        globalMethodClass= GlobalMethodClass(this)
        MyApplication.interstitial.show()
        MyApplication.interstitial.adListener= object :AdListener(){
            override fun onAdClosed() {
                super.onAdClosed()
                // Requests a fresh ad on the shared instance, so a later screen has one ready,
                // before this one finishes.
                MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                // The caller gets code 1111 with an empty intent carrying no extras.
                setResult(1111, Intent())
                finish()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                globalMethodClass.setAnalyticsData("interstitialad","onAdImpression")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                globalMethodClass.setAnalyticsData("interstitialad","onAdOpened")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                globalMethodClass.setAnalyticsData("interstitialad","onAdClicked")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                globalMethodClass.setAnalyticsData("interstitialad","onAdLoaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Skips the retry while a load is already in flight on the shared ad.
                if (!MyApplication.interstitial.isLoading) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                        override fun onResponseObtained() {
                            MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                        }

                        // Without a network response, no retry is made.
                        override fun onNoResponse() {
                        }

                    })

                }
            }
        }
    }
}
