/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served here): told how
 * BillingClient.acknowledgePurchase ended.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
