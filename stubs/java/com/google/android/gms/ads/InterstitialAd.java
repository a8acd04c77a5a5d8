// Stand-in for Google Mobile Ads InterstitialAd: nothing ever loads, show() does nothing, no callback fires.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    /**
     * Always false in this stub, so callers never reach show(), unlike Google's interstitial,
     * which reports a loaded ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(AdRequest request) {}

    public void show() {}

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
