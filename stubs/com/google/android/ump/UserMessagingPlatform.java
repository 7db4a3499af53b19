/*
 * Stand-in for Google's User Messaging Platform SDK (com.google.android.ump, not served by any
 * registry here): a local consent service. Its consent form, when required, is "shown" and
 * answered at once by the user accepting all purposes and vendors, which is recorded as in the
 * real SDK: consent status OBTAINED, and the IAB TCF consent strings in the app's default
 * SharedPreferences. All state lives in SharedPreferences, so it persists across starts.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Shows the form only while consent is REQUIRED; the listener hears on the main looper. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation consentInformation = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
                listener.onConsentFormDismissed(null);
            } else if (activity.isFinishing() || activity.isDestroyed()) {
                listener.onConsentFormDismissed(new FormError(1, "The activity is no longer there to show the form"));
            } else {
                consentInformation.recordAcceptAll();
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
