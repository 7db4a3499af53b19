/*
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK (not served here): only
 * its class is used, as the key under which an AdRequest carries AdMob's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
