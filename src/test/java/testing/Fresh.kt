package testing

import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import com.android.billingclient.api.BillingStandIn
import reward.ads.RewardAdManager
import util.SettingsFactory

/** The app's singletons outlive a test in Robolectric's sandbox: each test starts them again. */
object Fresh {
    fun app() {
        // What an earlier test's screens left on the main looper runs now, not in this test.
        ui.pics.PicsTestHost.idle()
        BillingStandIn.reset()
        AppState.popups.clear()
        val instance = SettingsFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }
        listOf(BillingManager.Companion, AppPrefs::class.java.getField("Companion").get(null), RewardAdManager)
            .forEach { instance.set(it, null) }
        BillingManager::class.java.getDeclaredField("state").apply { isAccessible = true }.setInt(null, 0)
    }
}
