/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (not served here):
 * told when MobileAds.initialize has completed.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
