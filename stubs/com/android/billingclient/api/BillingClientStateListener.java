/*
 * Stand-in for Play Billing's BillingClientStateListener (not served here): told how
 * BillingClient.startConnection ended.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
