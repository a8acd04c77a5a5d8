/*
 * Starts an interstitial ad load when the network check gets a response; used for preloading when
 * the frame screen resumes.
 */
package com.raldera.offshore.tattoophotoframes

import com.google.android.gms.ads.AdRequest
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

class ResumeNetworkListener  internal constructor() : NetworkRequestCheckListener {
    override fun onResponseObtained() {
        MyApplication.interstitial.loadAd(AdRequest.Builder().build())
    }
    override fun onNoResponse() {

    }


}
