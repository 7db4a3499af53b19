/*
 * Tests BillingManager against BillingStandIn. Each test starts from testing.Fresh.app() with a
 * fragment hosted in a new FragmentActivity, tells BillingStandIn how to answer before the step it
 * should affect, attaches the manager, and then checks BillingManager.Companion.state, the stored
 * prices and the popups collected in AppState.popups. Purchase dialogs are opened through AdDialog
 * or RewardPopup and tapped as a user would, so the dialogs' wiring is tested along with the
 * manager.
 */
package app.billing

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.binding.BillingDisconnectedBinding
import app.binding.PurchaseDialogBinding
import app.binding.ThankYouDialogBinding
import com.android.billingclient.api.BillingStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reward.ads.RewardAdManager
import rewardad.AdDialog
import ui.pics.PicsTestHost.tap
import zenvedor.christmastree.R

/** Buying ad-free over the billing stand-in, which answers unpaid unless a test approves. */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: Fragment

    @Before
    fun start() {
        testing.Fresh.app()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // AdDialog and RewardPopup are shown over a fragment; commitNow attaches it before any
        // test opens a dialog.
        fragment = Fragment(R.layout.screen_splash)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * The manager is fetched through the Companion and then attached. Idling the main looper runs
     * whatever attach posted there before the caller checks state or prices.
     */
    private fun attach(): BillingManager {
        val manager = BillingManager.Companion[activity]
        manager.attach(activity)
        shadowOf(Looper.getMainLooper()).idle()
        return manager
    }


    /**
     * The purchase dialog is taken as the newest entry of AppState.popups.
     */
    private fun openDialog(): PurchaseDialogBinding {
        AdDialog().show(activity, fragment)
        return PurchaseDialogBinding.bind(AppState.popups.last().contentView)
    }

    @Test
    fun pricesLoadAndAnApprovedPurchaseThanksAndRemovesAds() {
        val manager = attach()
        // The tests compare state with 3 after a normal attach and after an unpaid tap, and with 1
        // when billing is unavailable.
        assertEquals(3, BillingManager.Companion.state)
        assertEquals("€1.99", manager.priceStore.value)
        assertEquals("€4.99", manager.priceForeverStore.value)
        BillingStandIn.setNextPurchaseSucceeds(true)
        val dialog = openDialog()
        // The button text is built from priceForeverStore, so this also checks that the price
        // reached the dialog.
        assertEquals("Remove ads forever: €4.99", dialog.unlockFuture.text)
        tap(dialog.unlockFuture)
        assertTrue(BillingManager.Companion.isPurchased())
        // single() also checks that the purchase dialog closed and left only the thank-you popup.
        assertNotNull(ThankYouDialogBinding.bind(AppState.popups.single().contentView))
        var adShown = false
        RewardAdManager.get(activity).showBannerAd(activity, null) { adShown = true }
        shadowOf(Looper.getMainLooper()).idle()
        // The ad callback would have run while the looper idled; it stays false because ads are
        // off after the purchase.
        assertFalse(adShown)
    }

    @Test
    fun anUnpaidPurchaseLeavesEverythingLocked() {
        attach()
        tap(openDialog().unlockPresent)
        assertEquals(3, BillingManager.Companion.state)
        assertTrue(AppState.popups.isEmpty())
    }

    @Test
    fun billingLostAfterAPurchaseShowsTheErrorAndLocks() {
        // Writes "billingState" = 2 to the preferences file named after the package before attach,
        // so the manager starts from that stored value.
        activity.getSharedPreferences(activity.packageName, 0).edit().putInt("billingState", 2).commit()
        BillingStandIn.setBillingAvailable(false)
        attach()
        assertEquals(1, BillingManager.Companion.state)
        assertNotNull(BillingDisconnectedBinding.bind(AppState.popups.single().contentView))
    }

    @Test
    fun aPurchaseMadeBeforeIsFoundAtStart() {
        // Set before attach so the owned product is found while attach runs.
        BillingStandIn.setOwned("remove_ads", true)
        attach()
        assertTrue(BillingManager.Companion.isPurchased())
    }

    @Test
    fun theRewardPopupOffersThePurchaseWhilePricesAreLoaded() {
        attach()
        rewardad.RewardPopup().show(activity, fragment) {}
        // goPro leads from the reward popup to the purchase dialog, which then becomes the last
        // popup.
        tap(AppState.popups.last().contentView.findViewById<View>(R.id.goPro)!!)
        assertNotNull(PurchaseDialogBinding.bind(AppState.popups.last().contentView))
    }
}
