/*
 * Part of the stand-in for Google's User Messaging Platform SDK (not served here): why a consent
 * update or form failed.
 */
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FormError(" + errorCode + ": " + message + ")";
    }
}
