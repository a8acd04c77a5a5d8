package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

/**
 * Listens for network response and loads interstitial ad if network is
 * available.
 */
class InterstitialResumeListener: NetworkRequestCheckListener {

    /**
     * Loads a new interstitial only when the network check succeeds. A failed check leaves the ad
     * unloaded.
     */
    override fun onResponseObtained() {
        MyApplication.interstitial
                .loadAd(AdRequest.Builder().build())
    }

    override fun onNoResponse() { /* no-op */ }
}
