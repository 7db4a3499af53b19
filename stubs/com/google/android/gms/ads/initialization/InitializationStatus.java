/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (not served here): handed to the
 * listener when initialization has completed; the app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
