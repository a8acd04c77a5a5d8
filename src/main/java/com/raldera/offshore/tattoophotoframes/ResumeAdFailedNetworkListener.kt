/*
 * Starts a fresh interstitial ad load when the network check gets a response; used to retry after
 * a failed load.
 */
package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

class ResumeAdFailedNetworkListener  internal constructor() : NetworkRequestCheckListener {
    override fun onResponseObtained() {
        MyApplication.interstitial.loadAd(AdRequest.Builder().build())
    }
    override fun onNoResponse() {

    }
}
