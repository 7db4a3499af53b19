/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAd (not served here): a placeholder rewarded
 * ad. load() delivers it on the main looper; show() plays it through on the main looper: shown,
 * reward earned, dismissed. An ad shows once; a second show() fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private static final RewardItem REWARD = new RewardItem() {
    };

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new IllegalArgumentException("Context, ad unit ID, request and callback cannot be null.");
        }
        post(() -> {
            // The stub fetches nothing and fails only on an empty ad unit ID, unlike the SDK,
            // which loads over the network.
            if (adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID", null));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            post(() -> failToShow(new AdError(1, "The ad has already been shown.", null)));
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            post(() -> failToShow(new AdError(3, "The ad can not be shown when the app is not in foreground.", null)));
            return;
        }
        shown = true;
        // The SDK shows a full-screen ad and rewards only a long enough viewing; here the show,
        // reward and dismissal are posted at once, so the reward is always earned.
        post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        post(() -> rewardListener.onUserEarnedReward(REWARD));
        post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    private void failToShow(AdError error) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
