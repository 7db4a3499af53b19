/*
 * Gets consent to OBTAINED through the User Messaging Platform, then opens InfoDialog and clicks
 * its withdraw button, expecting the consent status to drop back to UNKNOWN.
 */
package rewardad

import android.view.View
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ui.pics.PicsTestHost
import zenvedor.christmastree.R

@RunWith(RobolectricTestRunner::class)
class InfoDialogTest {
    private val activity = PicsTestHost.activity()

    @Test
    fun withdrawingTheConsentResetsIt() {
        val consent = UserMessagingPlatform.getConsentInformation(activity)
        consent.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {}, {})
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { }
        // Runs what the consent calls posted to the main looper, so the status is settled before
        // it is checked.
        PicsTestHost.idle()
        assertEquals(ConsentStatus.OBTAINED, consent.consentStatus)

        InfoDialog().show(activity) { }
        // The dialog InfoDialog showed is the latest one Robolectric tracks, so the withdraw
        // button is looked up in it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.withdrawConsent)!!.performClick()

        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
    }
}
