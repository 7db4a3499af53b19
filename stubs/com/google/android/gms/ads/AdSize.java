/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (not served here): a banner's size in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    final int widthDp;
    final int heightDp;

    public AdSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid ad size " + width + "x" + height);
        }
        this.widthDp = width;
        this.heightDp = height;
    }
}
