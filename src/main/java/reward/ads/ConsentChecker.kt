/*
 * Decides whether the app holds enough ad consent by reading IAB TCF strings from stored
 * preferences, and drives the consent flow through Google's User Messaging Platform.
 * hasValidConsent needs strict consent for purpose 1 and, for four more purposes, either consent
 * or legitimate interest, each tied to one vendor's bits. requestConsent asks UMP for a consent
 * info update and shows its form when required. If consent is still not valid afterwards, it
 * resets UMP and shows ConsentForm. Two shared flags and a polling coroutine report errorConsent
 * on failure or after 3.5 seconds, and an answer that arrives after the timeout is ignored.
 */
package reward.ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rewardad.ConsentForm

class ConsentChecker (
    private val activity: Activity,
) {
    private val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
    /**
     * This is the default SharedPreferences file, where TCF values are stored under the IABTCF_
     * keys read below.
     */
    private val prefs = activity.getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)

    /**
     * Built once and reused for every requestConsentInfoUpdate; users are not tagged as under the
     * age of consent.
     */
    private val consentParams = ConsentRequestParameters
        .Builder()
        .setTagForUnderAgeOfConsent(false)
        .build()

    // Positions are 1-based within the TCF bit string
    private fun isConsentBitSet(bitString: String, index: Int): Boolean {
        // Index must be at least 1, because 0 would read position -1 and throw. A string shorter
        // than the index counts as not set: for "0101", index 2 is true and index 5 is false.
        return bitString.length >= index && bitString[index - 1] == '1'
    }

    private fun allPurposesGranted(
        requiredPurposes: List<Int>,
        purposeConsents: String,
        vendorConsent: Boolean
    ): Boolean {
        // Only purpose consent is accepted here, with no legitimate-interest path; an empty list
        // reduces the result to vendorConsent.
        return requiredPurposes.all { isConsentBitSet(purposeConsents, it) } && vendorConsent
    }

    private fun hasPurposeConsentsOrInterests(
        requiredPurposes: List<Int>,
        purposeConsents: String,
        purposeLegitimateInterests: String,
        vendorConsent: Boolean,
        vendorLegitimateInterest: Boolean
    ): Boolean {
        // For each purpose, consent must pair with vendor consent, or legitimate interest with
        // vendor legitimate interest; an empty list gives true.
        return requiredPurposes.all { purpose ->
            (isConsentBitSet(purposeConsents, purpose) && vendorConsent) ||
                    (isConsentBitSet(purposeLegitimateInterests, purpose) && vendorLegitimateInterest)
        }
    }

    fun hasValidConsent(): Boolean {
        if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED)
            return true

        // A missing key becomes an empty string, so every bit reads as unset and the method
        // returns false.
        val purposeConsents =
            prefs.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsents =
            prefs.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLegitimateInterests =
            prefs.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLegitimateInterests =
            prefs.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        val vendorId = 755

        val vendorConsent =
            isConsentBitSet(vendorConsents, vendorId)
        val vendorLegitimateInterest =
            isConsentBitSet(vendorLegitimateInterests, vendorId)

        val purposeRequired = allPurposesGranted(
            requiredPurposes = listOf(1),
            purposeConsents = purposeConsents,
            vendorConsent = vendorConsent,
        )

        // Example: with PurposeConsents "1100000000" and the vendor consent bit set, purposes 1
        // and 2 pass, but 7, 9 and 10 then need their legitimate-interest bits plus the vendor
        // legitimate-interest bit.
        val purposesAllowed = hasPurposeConsentsOrInterests(
            requiredPurposes = listOf(2, 7, 9, 10),
            purposeConsents = purposeConsents,
            purposeLegitimateInterests = purposeLegitimateInterests,
            vendorConsent = vendorConsent,
            vendorLegitimateInterest = vendorLegitimateInterest
        )

        return purposeRequired && purposesAllowed
    }

    fun requestConsent(
        reGainConsent: () -> Unit,
        errorConsent: () -> Unit,
    ) {
        // Shared by the callbacks and the timeout coroutine; each path checks the other's flag
        // before acting.
        var response = false
        var timeout = false

        consentInfo.requestConsentInfoUpdate(
            activity,
            consentParams,
            {
                if (!timeout) {
                    response = true
                    // When consent is valid after the UMP form, neither callback runs; otherwise
                    // reGainConsent runs from ConsentForm's callback.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { consentError ->
                        if (!hasValidConsent()) {
                            consentInfo.reset()
                            ConsentForm().show(activity) {
                                reGainConsent()
                            }
                        }
                    }
                }
            },
            { error ->
                if (!timeout) {
                    response = true
                    errorConsent()
                }
            }
        )

        val timeoutMs = 3500L
        // uptimeMillis keeps wall-clock changes from moving the deadline.
        val deadline = SystemClock.uptimeMillis() + timeoutMs

        // Report an error if no response arrives before the deadline
        CoroutineScope(Dispatchers.Default).launch {
            while (SystemClock.uptimeMillis() < deadline && !response) {
                delay(200)
            }
            // If the activity is finishing, nothing is reported and timeout stays false, so a
            // later UMP answer is still acted on. errorConsent here runs on a Default dispatcher
            // thread, not the main thread.
            if (!activity.isFinishing && !response) {
                timeout = true
                errorConsent()
            }
        }
    }
}
