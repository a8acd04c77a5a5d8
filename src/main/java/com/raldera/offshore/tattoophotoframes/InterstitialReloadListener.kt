package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

/**
 * Listens for network response and loads ad if network is obtained.
 */
class InterstitialReloadListener: NetworkRequestCheckListener {

    /**
     * Requests a fresh interstitial once connectivity is confirmed. With no response nothing is
     * loaded.
     */
    override fun onResponseObtained() {
        MyApplication.interstitial
                .loadAd(AdRequest.Builder().build())
    }

    override fun onNoResponse() { /* no-op */ }
}
