package tracking

import android.content.Context
import android.util.Log
import app.billing.AppPrefs

/**
 * Reports the device's app-set id, once for a buyer (so that the purchase can be found again)
 * and once for the ads. A buyer's report is remembered in buyerDataSentPref.
 */
class IdReporter(private val context: Context) {
    fun reportPurchase(id: String) {
        Log.i("IdReporter", "buyer $id")
        AppPrefs.Companion[context].buyerDataSentPref.value = true
    }

    fun reportForAds(id: String) {
        Log.i("IdReporter", "ads $id")
    }
}
