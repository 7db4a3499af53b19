package zenvedor.christmastree.activities

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 *
 * Called when the Google Mobile Ads SDK has been initialized; does nothing.
 *
 */
object BeginInitListener : OnInitializationCompleteListener {
    /**
     * Nothing waits for the initialization result, so no work is done here.
     */
    override fun onInitializationComplete(status: InitializationStatus?) {

    }
}
