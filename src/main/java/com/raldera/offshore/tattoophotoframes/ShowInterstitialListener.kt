package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

/**
 * Listens for network response and loads ad if network is available.
 */
class ShowInterstitialListener : NetworkRequestCheckListener {

    /**
     * Only a confirmed connection triggers a new interstitial request. Otherwise nothing happens.
     */
    override fun onResponseObtained() {
        MyApplication.interstitial
                .loadAd(AdRequest.Builder().build())
    }

    override fun onNoResponse() { /* no-op */
    }
}
