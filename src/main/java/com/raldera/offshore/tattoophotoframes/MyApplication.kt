package com.raldera.offshore.tattoophotoframes

import android.app.Application
import com.google.android.gms.ads.InterstitialAd
import com.zplesac.connectionbuddy.ConnectionBuddy

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ConnectionBuddy.getInstance().init(applicationContext)
        // One interstitial shared by every screen.
        interstitial = InterstitialAd(this)
    }

    companion object {
        lateinit var interstitial: InterstitialAd
    }
}
