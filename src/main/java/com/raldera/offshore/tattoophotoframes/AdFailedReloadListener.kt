package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

/**
 * Listens for connection availability and loads ad if network is available.
 */
class AdFailedReloadListener: NetworkRequestCheckListener {

    /**
     * Reloads the interstitial once the network answers. No response means no request.
     */
    override fun onResponseObtained() {
        MyApplication.interstitial
                .loadAd(AdRequest.Builder().build())
    }

    override fun onNoResponse() { /* no-op */ }
}
