/*
 * Loads and shows a sized AdMob banner and a rewarded video, skipping both when BillingManager
 * reports a purchase or ads are not allowed. The banner follows a small state machine:
 * showBannerAd starts a load from INIT, and the listener set in loadBannerAd either lays the
 * banner out at once or keeps it READY for the next showBannerAd call. The rewarded ad is stored
 * in rewardedAd, with videoLoading blocking parallel loads, and callers read and reset both
 * through public getters and setters. adsAllowed comes from initAds, which initialises MobileAds
 * unless a stored time has not yet passed.
 */
package reward.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import app.billing.AppPrefs
import app.billing.BillingManager
import app.binding.MainScreenBinding
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zenvedor.christmastree.R
import kotlin.math.max
import kotlin.math.min
import util.SettingsFactory

class RewardAdManager private constructor(context: Context) : ContextWrapper(context) {

    /**
     * INIT means no load is pending; LOADING, a load with no container yet; SHOW_ON_READY, a load
     * whose result goes straight into bannerContainer; READY, a loaded banner waiting for
     * showBannerAd.
     */
    private enum class AdState {
        INIT, LOADING, READY, SHOW_ON_READY
    }

    /**
     * The private constructor is handed to SettingsFactory, so instances come through the
     * companion rather than direct construction.
     */
    companion object : SettingsFactory<RewardAdManager>(::RewardAdManager) {

        private fun clearBanner(manager: RewardAdManager) = manager.clearBanner()

        private fun loadBannerAd(
            manager: RewardAdManager,
            adRequest: AdRequest,
            activity: Activity,
            resultRunnable: () -> Unit,
        ) {
            try {
                manager.bannerAd?.loadAd(adRequest)

                // Local to this load, so each new banner starts counting from zero.
                var swipeClicks = 0
                manager.bannerAd?.setAdListener(object : AdListener() {
                    override fun onAdSwipeGestureClicked() {
                        // The banner is removed after this callback has fired twice
                        if (++swipeClicks >= 2) {
                            activity.runOnUiThread {
                                clearBanner(manager)
                            }
                        }
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Returning to INIT lets the next showBannerAd call build a fresh AdView
                        // and retry.
                        manager.state = AdState.INIT
                        if (manager.testMode) {
                            println("MSGG: Ad not loaded with error: ${adError.cause}")
                        }
                    }

                    override fun onAdLoaded() {
                        // The state is read when the load finishes, so a container supplied while
                        // loading still gets the banner shown. resultRunnable runs only in the
                        // READY case, not when the banner is shown straight away.
                        when (manager.state) {
                            AdState.SHOW_ON_READY -> {
                                // Reads bannerContainer now, so the binding from the latest
                                // showBannerAd call is used.
                                manager.showBannerInternal(
                                    activity = activity,
                                    binding = manager.bannerContainer,
                                )
                                manager.state = AdState.INIT
                            }

                            else -> {
                                manager.state = AdState.READY
                                resultRunnable()
                            }
                        }
                        if (manager.testMode) {
                            println("MSGG: Ad loaded")
                        }
                    }

                    override fun onAdClosed() {
                    }

                    override fun onAdClicked() {
                    }
                })
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Set once in init; it picks the test ad unit IDs and turns on the MSGG console logging.
     */
    private val testMode: Boolean

    private var state: AdState

    /**
     * True from the start of a rewarded load until either load callback clears it.
     */
    private var videoLoading: Boolean

    /**
     * False until initAds succeeds; it gates both banner and rewarded loads.
     */
    private var adsAllowed: Boolean

    private var rewardedAd: RewardedAd?

    private var bannerAd: AdView?
    private var bannerWidth: Int
    /**
     * The binding from the latest showBannerAd call, possibly null; destroyBanner clears it.
     */
    private var bannerContainer: MainScreenBinding?

    private val settings: AppPrefs

    init {
        // Assigned before initAds runs, since initAds reads disableAdsStartPref.
        settings = AppPrefs.Companion[applicationContext]

        testMode = false

        adsAllowed = false

        rewardedAd = null
        videoLoading = false

        bannerAd = null
        bannerWidth = 0
        bannerContainer = null

        state = AdState.INIT
        // loadRewardedAd can call initAds again later if ads were not allowed here.
        if (!BillingManager.Companion.isPurchased()) {
            initAds()
        }
    }

    private fun applyRingerVolume() {
        // Silent and vibrate set 0.1, normal sets 0.3, and any other ringer value leaves the
        // previous app volume.
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val ringerMode = audio.ringerMode
        when(ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> MobileAds.setAppVolume(0.1f)
            AudioManager.RINGER_MODE_VIBRATE -> MobileAds.setAppVolume(0.1f)
            AudioManager.RINGER_MODE_NORMAL -> MobileAds.setAppVolume(0.3f)
        }
    }

    private fun dpToPx(dp: Float): Int
    {
        // Uses the system display density and truncates: with density 2.75, 388 dp gives 1067 px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    private fun initAds() {
        adsAllowed = try {
            // The stored value is compared with epoch milliseconds; until that moment passes,
            // MobileAds is not initialised and adsAllowed stays false.
            if (System.currentTimeMillis() < settings.disableAdsStartPref.value) {
                false
            } else {
                MobileAds.initialize(this)
                applyRingerVolume()
                true
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            false
        }
    }

    private fun layoutBanner(container: MainScreenBinding?) {
        // bannerWidth stays 0 until showBannerAd has sized a banner, so nothing is laid out before
        // the first load.
        if (bannerWidth != 0 && container != null) {
            try {
                container.adContainer.layoutParams = container.adContainer.layoutParams.apply {
                    // Converts the dp width chosen in showBannerAd, so the container matches the
                    // AdSize.
                    width = dpToPx(bannerWidth.toFloat())
                }
                // Removing first means a repeated call on the same container does not add the
                // AdView twice.
                container.adContainer.removeView(bannerAd)
                container.adContainer.addView(bannerAd)
                container.adDiciture.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun clearBanner() {
        // Empties the whole ad container, not only the AdView, and then destroys the view.
        bannerContainer?.also {
            it.adContainer?.removeAllViews()
        }
        bannerAd?.destroy()
    }

    private fun showBannerInternal(activity: Activity, binding: MainScreenBinding?) {
        // Nothing is laid out for a destroyed or finishing activity or without an AdView; the view
        // changes are posted to the UI thread.
        if (activity.isDestroyed || activity.isFinishing || bannerAd == null) return
        activity.runOnUiThread {
            layoutBanner(binding)
        }
    }

    /**
     * The view and container are dropped, and the cycle starts again at INIT: a destroyed AdView
     * never reports a load that was under way.
     */
    fun destroyBanner() {
        bannerAd?.let {
            it.destroy()
            bannerAd = null
        }
        bannerContainer = null
        state = AdState.INIT
    }

    fun isVideoLoading(): Boolean {
        return videoLoading
    }

    fun getRewardedAd(): RewardedAd? {
        return rewardedAd
    }

    fun isTestMode(): Boolean {
        return testMode
    }

    fun showBannerAd(activity: Activity, binding: MainScreenBinding?, resultRunnable: () -> Unit) {
        // Returns before touching state, so no AdView is created when a purchase is recorded or
        // ads are off.
        if (BillingManager.Companion.isPurchased() || !adsAllowed) return

        // Stored even when the state below ignores the call, so a pending load uses this binding.
        bannerContainer = binding

        when (state) {
            AdState.INIT -> {
                // Without a container, the loaded banner is kept as READY instead of shown.
                state = if (bannerContainer != null) { AdState.SHOW_ON_READY } else { AdState.LOADING }
                // Detach and destroy the previous AdView before replacing it, so the old one does not
                // stay in the layout or hold its resources.
                bannerContainer?.run { adContainer?.removeView(bannerAd) }
                bannerAd?.destroy()
                bannerAd = null
                bannerAd = AdView(activity)

                val conf = activity.resources.configuration

                val fill = 0.97f
                val heightShare = 0.46f
                val ratio = 1.2f

                // Example with an 800x400dp screen: maxHeight = 800*0.46*0.97 = 356, maxWidth =
                // 388, widthForMaxHeight = 427. That gives width 388 and height 323.
                val maxHeight = (conf.screenHeightDp * heightShare * fill).toInt()
                val maxWidth = (conf.screenWidthDp * fill).toInt()

                val widthForMaxHeight = (maxHeight * ratio).toInt()
                // Width is capped by the screen but never below 300: on a 360x320dp screen,
                // maxHeight = 142, widthForMaxHeight = 170, maxWidth = 349, so width becomes 300.
                val width = max(min(widthForMaxHeight, maxWidth), 300)
                bannerWidth = width

                // Height is 83.5% of width, truncated: 388 gives 323 and 300 gives 250.
                val height = (width * 0.835f).toInt()

                bannerAd?.let {
                    it.setAdSize(AdSize(width, height))
                    it.adUnitId = activity.getString(
                        if (testMode) { R.string.ADMOB_TEST_RECT } else { R.string.ADMOB_BEGIN_RECT }
                    )
                    it.id = View.generateViewId()
                }

                // The npa extra set to 1 asks AdMob for non-personalised ads when the
                // personalised-ads setting is off.
                val adRequest = if (settings.showPersonalizedAdPref.value) {
                    AdRequest
                        .Builder()
                        .build()
                } else {
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    AdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }

                // The load and listener setup run on the UI thread.
                activity.runOnUiThread {
                    loadBannerAd(
                        manager = this,
                        adRequest = adRequest,
                        activity = activity,
                        resultRunnable = resultRunnable,
                    )
                }
            }

            AdState.LOADING -> {
                // A container that arrives during a load makes the banner show as soon as it
                // loads.
                if (bannerContainer != null) {
                    state = AdState.SHOW_ON_READY
                }
            }

            AdState.READY -> {
                // A READY banner is shown and the cycle restarts, so the next call loads a new
                // banner.
                showBannerInternal(activity, bannerContainer)
                state = AdState.INIT
            }

            else -> {}
        }
    }

    fun loadRewardedAd() {
        if (BillingManager.Companion.isPurchased()) return
        // initAds is retried here, so ads can start once the stored time has passed.
        if (!adsAllowed) {
            initAds()
        }
        if (!adsAllowed) return
        // A load starts only when none is running and no ad is held; otherwise only test logging
        // happens.
        if (!videoLoading) {
            if (rewardedAd == null) {
                applyRingerVolume()

                if (testMode) {
                    println("MSGG: Loading VideoAd")
                }

                // Set before RewardedAd.load so that a second call made during the load is
                // rejected.
                videoLoading = true

                val adRequest = if (settings.showPersonalizedAdPref.value) {
                    AdRequest
                        .Builder()
                        .build()
                } else {
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    AdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }

                val adUnitId = if (testMode) {
                    "ca-app-pub-3940256099942544/5224354917"
                } else {
                    getString(R.string.ADMOB_REWARD_VIDEO)
                }

                // The callbacks only update fields; nothing here shows the ad or notifies the
                // caller.
                RewardedAd.load(
                    this,
                    adUnitId,
                    adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            videoLoading = false
                            rewardedAd = null
                            if (testMode) {
                                println("MSGG: Ad failed to load because: ${adError.message}")
                            }
                        }

                        override fun onAdLoaded(ad: RewardedAd) {
                            rewardedAd = ad
                            videoLoading = false
                            if (testMode) {
                                println("MSGG: VideoAd Loaded")
                            }
                        }
                    }
                )
            } else {
                if (testMode) {
                    println("MSGG: VideoAd Already Loaded")
                }
            }
        } else {
            if (testMode) {
                println("MSGG: VideoAd is Loading")
            }
        }
    }

    fun setVideoLoading(loading: Boolean) {
        videoLoading = loading
    }

    /**
     * loadRewardedAd fetches again only after rewardedAd has been set back to null.
     */
    fun setRewardedAd(ad: RewardedAd?) {
        rewardedAd = ad
    }

    fun isRewardedAdReady(): Boolean {
        // Purchase and adsAllowed are rechecked, so a held ad reads as not ready once a purchase
        // is recorded.
        return !BillingManager.Companion.isPurchased() && adsAllowed && rewardedAd != null
    }
}
