/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (not served here): what a banner AdView
 * reports about its ad; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdSwipeGestureClicked() {
    }
}
