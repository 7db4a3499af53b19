/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (not served here): receives the
 * rewarded ad RewardedAd.load fetched, or why it failed.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
