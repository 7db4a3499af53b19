/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (not served here): a view that "loads" a
 * placeholder ad, reporting to its AdListener on the main looper, and then draws it as a plain
 * grey rectangle with the word "Ad", at the AdSize given in dp. A tap reports onAdClicked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Unlike the SDK's AdView, a ViewGroup that hosts an ad fetched over the network, this is a plain
 * View that fetches nothing and draws its own placeholder.
 */
public class AdView extends View {
    private final Paint background = new Paint();
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        background.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        label.setColor(Color.DKGRAY);
        label.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setAdSize(AdSize size) {
        if (adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        adSize = size;
        requestLayout();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String id) {
        if (adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The outcome reaches the listener set at that time, so it may be set after this call. */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            // The stub fails only on an empty ad unit ID and loads every other request, whereas
            // the SDK can also fail for network or no-fill reasons.
            if (adUnitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID", null));
                }
                return;
            }
            loaded = true;
            invalidate();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (adSize.widthDp * density + 0.5f);
        int height = (int) (adSize.heightDp * density + 0.5f);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, background);
        label.setTextSize(Math.min(width, height) / 4f);
        float baseline = height / 2f - (label.descent() + label.ascent()) / 2f;
        canvas.drawText("Ad", width / 2f, baseline, label);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && adListener != null) {
            adListener.onAdClicked();
        }
        return handled;
    }
}
