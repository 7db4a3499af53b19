/*
 * Stand-in for Play Billing's SkuDetailsResponseListener (not served here): receives the products
 * BillingClient.querySkuDetailsAsync found, null when the query failed.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
