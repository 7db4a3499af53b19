/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (not served here): told how a purchase flow
 * ended; purchases is null unless something was bought.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
