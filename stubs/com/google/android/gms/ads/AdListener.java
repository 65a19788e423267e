// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads.AdListener): callbacks that do
// nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
