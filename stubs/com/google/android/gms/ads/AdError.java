/*
 * Stand-in for the Google Mobile Ads SDK's AdError (not served by any registry here): why an ad
 * could not load or show, with the error that caused it, if any.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final AdError cause;

    public AdError(int code, String message, AdError cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public AdError getCause() {
        return cause;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(code " + code + ": " + message + (cause == null ? "" : ", cause " + cause) + ")";
    }
}
