/*
 * Part of the stand-in for Google's User Messaging Platform SDK (not served here): the consent
 * form; the app only hears, through the listener, that it was dismissed.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
