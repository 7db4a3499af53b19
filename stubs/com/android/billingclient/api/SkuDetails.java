/*
 * Stand-in for Play Billing's SkuDetails (not served here): one product of the store, with its
 * price formatted for display from the amount in micro-units and the currency.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public final class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String currencyCode;

    SkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    String getSku() {
        return sku;
    }

    /** For example "€1.99". */
    public String getPrice() {
        String symbol = Currency.getInstance(currencyCode).getSymbol(Locale.US);
        BigDecimal amount = BigDecimal.valueOf(priceAmountMicros).movePointLeft(6).setScale(2, RoundingMode.HALF_UP);
        return symbol + amount.toPlainString();
    }
}
