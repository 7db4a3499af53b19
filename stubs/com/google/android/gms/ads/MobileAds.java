/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): initialization, which
 * completes at once (the listener hears of it on the main looper), and the app volume that
 * video ads would play at.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (listener != null) {
            InitializationStatus status = new InitializationStatus() {
            };
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    public static void setAppVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        }
        appVolume = volume;
    }
}
