/*
 * Stand-in for Google Play Billing Library 4.x (com.android.billingclient:billing, not served by any
 * registry here): a client of a local, in-process store, kept by BillingStandIn. Out of the box the
 * store sells "remove_ads" and "remove_ads_forever" and nothing is owned; a purchase flow ends
 * with USER_CANCELED unless a test has asked BillingStandIn for a successful purchase. Every answer
 * is delivered on the main looper, as the real library delivers its callbacks on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    // Response codes, as the app compares them (BillingResult.getResponseCode()).
    static final int SERVICE_DISCONNECTED = -1;
    /**
     * The library keeps these codes in the public BillingClient.BillingResponseCode. Here they are
     * package-private fields of the client, with the same values.
     */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is only checked for null and then dropped. The library's builder keeps it to
     * bind the Play Store's billing service.
     */
    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == CONNECTED) {
            listener.onBillingSetupFinished(new BillingResult(OK, "Already connected"));
            return;
        }
        if (connectionState == CLOSED) {
            listener.onBillingSetupFinished(new BillingResult(DEVELOPER_ERROR, "Client is closed and cannot be reused"));
            return;
        }
        connectionState = CONNECTING;
        post(() -> {
            if (connectionState != CONNECTING) {
                return; // endConnection() came first
            }
            if (BillingStandIn.isBillingAvailable()) {
                connectionState = CONNECTED;
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            } else {
                connectionState = DISCONNECTED;
                listener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device"));
            }
        });
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    public void endConnection() {
        connectionState = CLOSED;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        // Any type but "inapp", such as "subs", always gets an empty list here. The library
        // returns the owned subscriptions for "subs".
        List<Purchase> owned = "inapp".equals(skuType) ? BillingStandIn.ownedPurchases() : new ArrayList<>();
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(OK, ""), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> listener.onSkuDetailsResponse(result, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        // Details are only looked up for "inapp". A "subs" query gets an empty list here, where
        // the library would return subscription details.
        if ("inapp".equals(params.skuType)) {
            for (String sku : params.skus) {
                SkuDetails found = BillingStandIn.catalogEntry(sku);
                if (found != null) {
                    details.add(found);
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(OK, ""), details));
    }

    /**
     * Returns whether the flow could be shown; how it ended reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            BillingResult result = disconnected();
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        String sku = params.skuDetails.getSku();
        if (BillingStandIn.catalogEntry(sku) == null) {
            BillingResult result = new BillingResult(ITEM_UNAVAILABLE, "Item not available for purchase");
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        if (BillingStandIn.ownedPurchase(sku) != null) {
            BillingResult result = new BillingResult(ITEM_ALREADY_OWNED, "Item already owned");
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        // No purchase screen is shown and the activity is never used. BillingStandIn.completeFlow
        // alone decides between a purchase and USER_CANCELED, while the library shows Play's
        // purchase dialog over the activity.
        Purchase bought = BillingStandIn.completeFlow(sku);
        if (bought == null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(USER_CANCELED, "User canceled"), null));
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(bought);
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(OK, ""), purchases));
        }
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (BillingStandIn.acknowledge(params.purchaseToken)) {
            result = new BillingResult(OK, "");
        } else {
            result = new BillingResult(ITEM_NOT_OWNED, "No purchase with this token");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult disconnected() {
        return new BillingResult(SERVICE_DISCONNECTED, "Service not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
