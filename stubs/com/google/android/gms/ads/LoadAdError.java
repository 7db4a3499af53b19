/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (not served here): why an ad request
 * failed.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, AdError cause) {
        super(code, message, cause);
    }
}
