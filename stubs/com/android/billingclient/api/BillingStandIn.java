/*
 * Part of the stand-in for Google Play Billing Library 4.x (not served here): the in-process store
 * behind BillingClient, and the hooks by which a test (never the app) makes billing unavailable,
 * approves the next purchase flow, or makes a product owned. reset() returns to the unpaid
 * start: billing available, nothing owned, purchase flows cancelled by the user.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStandIn {
    private static final Map<String, SkuDetails> CATALOG = new LinkedHashMap<>();
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static boolean billingAvailable = true;
    private static boolean approveNextPurchase = false;

    static {
        CATALOG.put("remove_ads", new SkuDetails("remove_ads", 1_990_000L, "EUR"));
        CATALOG.put("remove_ads_forever", new SkuDetails("remove_ads_forever", 4_990_000L, "EUR"));
    }

    private BillingStandIn() {
    }

    /** Test hook: false makes every startConnection finish with BILLING_UNAVAILABLE. */
    public static synchronized void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /**
     * Test hook: true makes the next launchBillingFlow end with OK and a new, not yet acknowledged
     * purchase of the chosen product, which is owned from then on. Used up by that one flow.
     */
    public static synchronized void setNextPurchaseSucceeds(boolean succeeds) {
        approveNextPurchase = succeeds;
    }

    /**
     * Test hook: makes the product owned (bought before), so queryPurchasesAsync returns it.
     * acknowledged false leaves it for the app to acknowledge.
     */
    public static synchronized void setOwned(String sku, boolean acknowledged) {
        OWNED.put(sku, new Purchase(sku, newToken(), Purchase.PURCHASED, acknowledged));
    }

    /** Test hook: back to the unpaid start. */
    public static synchronized void reset() {
        OWNED.clear();
        billingAvailable = true;
        approveNextPurchase = false;
    }

    static synchronized boolean isBillingAvailable() {
        return billingAvailable;
    }

    static synchronized SkuDetails catalogEntry(String sku) {
        return CATALOG.get(sku);
    }

    static synchronized Purchase ownedPurchase(String sku) {
        return OWNED.get(sku);
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    /** The user's answer to a purchase flow: the new purchase, or null when cancelled. */
    static synchronized Purchase completeFlow(String sku) {
        if (!approveNextPurchase) {
            return null;
        }
        approveNextPurchase = false;
        Purchase purchase = new Purchase(sku, newToken(), Purchase.PURCHASED, false);
        OWNED.put(sku, purchase);
        return purchase;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Map.Entry<String, Purchase> entry : OWNED.entrySet()) {
            Purchase owned = entry.getValue();
            if (owned.getPurchaseToken().equals(purchaseToken)) {
                entry.setValue(new Purchase(owned.sku, purchaseToken, owned.getPurchaseState(), true));
                return true;
            }
        }
        return false;
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }
}
