/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served here): what a
 * full-screen ad reports while it is shown; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
