/*
 * Part of the stand-in for Google's User Messaging Platform SDK (not served here): the consent
 * state of this app's user, kept in SharedPreferences. It is UNKNOWN until the first successful
 * requestConsentInfoUpdate, which finds consent REQUIRED (the user is treated as in the EEA);
 * the consent form turns it to OBTAINED; reset() forgets it all.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    // The stand-in's vendor list: vendor ids 1 to this. Google's vendor id is 755.
    private static final int VENDOR_COUNT = 1200;
    // TCF v2.2 purposes 1 to 11; legitimate interest is allowed for purposes 2 and 7 to 11.
    private static final String ALL_PURPOSES = "11111111111";
    private static final String LEGITIMATE_INTEREST_PURPOSES = "01000011111";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public int getConsentStatus() {
        return state().getInt(STATUS_KEY, ConsentStatus.UNKNOWN);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (activity == null || params == null) {
            throw new IllegalArgumentException("Activity and parameters cannot be null.");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                state().edit().putInt(STATUS_KEY, ConsentStatus.REQUIRED).commit();
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public void reset() {
        state().edit().clear().commit();
        tcf().edit()
                .remove("IABTCF_PurposeConsents")
                .remove("IABTCF_PurposeLegitimateInterests")
                .remove("IABTCF_VendorConsents")
                .remove("IABTCF_VendorLegitimateInterests")
                .commit();
    }

    /** The user accepted everything the form asked for. */
    void recordAcceptAll() {
        StringBuilder vendors = new StringBuilder(VENDOR_COUNT);
        for (int i = 0; i < VENDOR_COUNT; i++) {
            vendors.append('1');
        }
        tcf().edit()
                .putString("IABTCF_PurposeConsents", ALL_PURPOSES)
                .putString("IABTCF_PurposeLegitimateInterests", LEGITIMATE_INTEREST_PURPOSES)
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_VendorLegitimateInterests", vendors.toString())
                .commit();
        state().edit().putInt(STATUS_KEY, ConsentStatus.OBTAINED).commit();
    }

    private SharedPreferences state() {
        return context.getSharedPreferences("com.google.android.ump.standin", Context.MODE_PRIVATE);
    }

    // Where the IAB TCF specifies the strings go: the default SharedPreferences.
    private SharedPreferences tcf() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
