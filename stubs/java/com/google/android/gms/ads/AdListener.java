// Stand-in for Google Mobile Ads AdListener: callbacks the code overrides; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed() {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
