/*
 * Shows an unlock dialog in a centred, dimmed popup that offers a rewarded ad, plus a go-pro
 * button and a share button when their conditions hold. Tapping watch-ad shows the ad at once if
 * it is ready. Otherwise a background coroutine polls for up to 8.5 s, then either shows the ad on
 * the UI thread or closes the popup and calls onNoAdAvailable. Earning the reward unlocks
 * AppState.selectedItemId, posts an event, sets state 1, requests the next ad and closes the
 * popup. Each popup is pushed onto the shared AppState.popups list, and every dismissal path here
 * pops the last entry, so pushes and pops must stay paired.
 */
package rewardad

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import reward.ads.RewardAdManager
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.binding.UnlockPremiumDialogBinding
import utils.EventBus
import app.popup.SharePopup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zenvedor.christmastree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import valsaVio.customs.GenericView
import valsaVio.customs.ImageButtonView

class RewardPopup {

    /**
     * Set by show; dismissSafely uses it to reach the UI thread. While it is null, before show,
     * dismissSafely does nothing.
     */
    private var activity: FragmentActivity? = null

    /**
     * Does nothing when the activity is finishing or destroyed. fragment is only handed on to
     * AdDialog. onNoAdAvailable runs on the UI thread after the load wait times out.
     */
    fun show(activity: FragmentActivity, fragment: Fragment, onNoAdAvailable: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val binding: UnlockPremiumDialogBinding = UnlockPremiumDialogBinding
                .inflate(activity.layoutInflater)
            val appPrefs: AppPrefs = AppPrefs.Companion.get(activity.applicationContext)
            this.activity = activity
            // Wraps its content in width and height. false makes the popup non-focusable.
            val popupWindow = PopupWindow(
                binding.root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
            )
            AppState.popups.add(popupWindow)
            // Right after the add, the last entry is this popupWindow, so window and popupWindow
            // name the same popup here.
            val window: PopupWindow? = AppState.popups.lastOrNull()
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setAnimationStyle(R.style.popup_window_animation)
                window.setTouchable(true)
                window.setOutsideTouchable(true)
                window.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                try {
                    window.showAtLocation(
                        binding.root,
                        Gravity.CENTER,
                        0,
                        0
                    )
                    // Runs after showAtLocation because it rewrites the layout params of the view
                    // that the show added to the window manager.
                    adjustDimming(window)
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    if (window.isShowing()) {
                        window.dismiss()
                    }
                    // Pops the entry pushed above, so a popup that failed to show leaves no stale
                    // entry for later dismissals to hit.
                    AppState.popups.removeLastOrNull()
                }
                // Only outside touches are consumed; see onTouchDismiss.
                window.setTouchInterceptor { view, event ->
                    onTouchDismiss(
                        window, view, event
                    )
                }
            }
            // The go-pro button is bound only while BillingManager reports a pending state;
            // otherwise it is removed from the layout.
            if (BillingManager.Companion.isPending()) {
                val goPro: GenericView = binding.goPro
                this.bindClickAction(goPro) {
                    this.dismissSafely()
                    AdDialog().show(activity, fragment)
                }
            } else {
                binding.goPro.visibility = View.GONE
            }
            // The exit button closes the popup when its animation ends, not when it is pressed.
            binding.exit.setAnimationListener(
                PopupButtonListener(
                    binding,
                    this
                )
            )
            // The share button is shown only when the viewed count is exactly 1; showRewardAd
            // keeps the count at 1 once it reaches it.
            if (appPrefs.adViewedCountPref.getValue() == 1) {
                val shareApp: GenericView = binding.shareApp
                shareApp.setVisibility(View.VISIBLE)
                this.bindClickAction(shareApp) {
                    this.dismissSafely()
                    val sharePopup: SharePopup = SharePopup()
                    sharePopup.show(activity)
                }
            }
            val adManager = RewardAdManager.get(activity.applicationContext)
            // Holds the loading coroutine, if one is started, so the dismiss listener can cancel
            // it.
            var job: Job? = null
            this.bindClickAction(
                binding.watchAd
            ) {
                if (!adManager.isRewardedAdReady()) {
                    if (!adManager.isVideoLoading()) {
                        adManager.loadRewardedAd()
                    }
                    // Wait up to 8.5 s for the rewarded ad to load, polling every 100 ms.
                    job = CoroutineScope(Dispatchers.Default).launch {
                        // With uptime at 10,000 ms the deadline is 18,500 ms, so roughly 85 polls
                        // of 100 ms run before the timeout branch is taken.
                        val timeoutDeadline = SystemClock.uptimeMillis() + 8500L
                        switchToAdLayout(activity, binding)
                        while (!activity.isFinishing && !activity.isDestroyed) {
                            if (adManager.getRewardedAd() != null) {
                                activity.runOnUiThread {
                                    showRewardAd(binding, adManager, activity, appPrefs, this@RewardPopup)
                                }
                                // cancel() makes the following delay throw, which ends the loop,
                                // so the success and timeout paths never reach the dismissSafely
                                // after the loop.
                                cancel()
                            } else if (SystemClock.uptimeMillis() > timeoutDeadline) {
                                activity.runOnUiThread {
                                    dismissSafely()
                                    onNoAdAvailable()
                                }
                                cancel()
                            }
                            delay(100L)
                        }
                        // Reached only when the activity starts finishing or is destroyed during
                        // the wait, in which case dismissSafely finds it gone.
                        dismissSafely()
                    }
                } else {
                    showRewardAd(binding, adManager, activity, appPrefs, this@RewardPopup)
                }
            }
            // Set on this popup's own window, which a failed show has taken off the list.
            // The lambda captures the variable `job` itself, not its value at this point, so a
            // job started later by the watch-ad click is still the one cancelled on dismiss.
            popupWindow.setOnDismissListener { cancelJobOnDismiss(job) }
        }
    }

    /**
     * Wraps action so it runs when the press ends, after the view has switched to its off state.
     */
    private fun bindClickAction(view: GenericView, action: () -> Unit) {
        view.setClickListener(ClickEndListener(view, action))
    }

    private class ClickEndListener(
        private val view: GenericView,
        private val action: () -> Unit
    ) : GenericView.ClickListener {
        override fun onClickStarted() {
            if (!view.isStateOn()) {
                this.view.setStateOff(true)
            }
        }

        /**
         * The action runs whatever flag is passed.
         */
        override fun onClickEnded(flag: Boolean) {
            this.action()
        }
    }

    // Dims the screen behind the popup window.
    private fun adjustDimming(window: PopupWindow) {
        var adjustableView: View
        // Climbs from the content view to the view the popup added to the window manager, whose
        // layout params are WindowManager.LayoutParams: one level up on API 23 and later, and one
        // more when a background is set. The cast below fails if the climb stops at another level.
        adjustableView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.contentView.getParent() as View
        } else {
            window.contentView
        }
        if (window.background != null) {
            adjustableView = adjustableView.getParent() as View
        }
        val windowManager: ViewManager = window.contentView.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = adjustableView.layoutParams as WindowManager.LayoutParams
        // dimAmount 0.55 darkens what is behind the popup to 55%.
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.55f
        windowManager.updateViewLayout(adjustableView, layoutParams)
    }

    /**
     * Safe to call from any thread, including the polling coroutine and the ad callbacks, because
     * the dismissal is posted to the UI thread. It is skipped once the activity is finishing or
     * destroyed.
     */
    fun dismissSafely() {
        val fragmentActivity = this.activity
        if (fragmentActivity != null && !fragmentActivity.isDestroyed && !fragmentActivity.isFinishing) {
            fragmentActivity.runOnUiThread { dismissPopup() }
        }
    }

    /**
     * Returns true only for ACTION_OUTSIDE, after closing and popping. Other touches return false
     * and reach the popup's views normally.
     */
    private fun onTouchDismiss(window: PopupWindow, view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss()
            AppState.popups.removeLastOrNull()
            return true
        }
        return false
    }

    private fun cancelJobOnDismiss(job: Job?) {
        val currentJob: Job? = job
        if (currentJob != null && currentJob.isActive) {
            currentJob.cancel()
        }
    }

    /**
     * Swaps the loading indicator and content out, installs the full-screen callbacks, then shows
     * the ad with a reward listener. adWatched is a local captured by both: the reward listener
     * sets it, and the close callback reads it to choose between the failure path and counting a
     * view.
     */
    private fun showRewardAd(
        binding: UnlockPremiumDialogBinding,
        adManager: RewardAdManager,
        activity: FragmentActivity,
        appPrefs: AppPrefs,
        popup: RewardPopup
    ) {
        binding.unlockLayout.setVisibility(View.INVISIBLE)
        binding.circularBarUnlock.setVisibility(View.GONE)
        var adWatched = false
        var ad = adManager.getRewardedAd()
        if (ad != null) {
            ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Closing without a reward sets state 2, requests a fresh ad and closes the
                    // popup.
                    if (!adWatched) {
                        AppState.setState(2)
                    } else {
                        // The reward callback has already unlocked the wallpaper, told the
                        // screens, asked for the next ad and closed the popup.
                        if (appPrefs.adViewedCountPref.getValue() != 1) {
                            var adWatchedCount = appPrefs.adViewedCountPref
                            adWatchedCount.setValue(
                                adWatchedCount.getValue() + 1
                            )
                        }
                    }
                    if (!adWatched) {
                        adManager.loadRewardedAd()
                        popup.dismissSafely()
                    }
                    if (adManager.isTestMode()) {
                        System.out.println("MSGG: Reward Closed")
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    popup.dismissSafely()
                    if (adManager.isTestMode()) {
                        System.out.println("MSGG: Reward Failed To Show")
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    // Clears the ad held by the manager once it is on screen, so the next show
                    // needs a new load; the close and reward paths request one.
                    adManager.setRewardedAd(null)
                }
            })
        }
        // Read again after the callback is set, and shown only if the manager still holds an ad.
        var ad1 = adManager.getRewardedAd()
        if (ad1 != null) {
            ad1.show(activity, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(it: RewardItem) {
                    if (adManager.isTestMode()) {
                        System.out.println("MSGG: Successfully Watched")
                    }
                    adWatched = true
                    var lockedPref = appPrefs.lockedWallpapersPref
                    // Marks the currently selected item as no longer locked.
                    lockedPref.setValue(false, AppState.selectedItemId)
                    EventBus.post("myCorrectlyAdWatched")
                    AppState.setState(1)
                    adManager.loadRewardedAd()
                    // Closes the popup directly on reward instead of waiting for the ad's close
                    // callback.
                    popup.dismissSafely()
                }
            })
        }
    }

    /**
     * Acts on the last entry of the shared list rather than on this instance's own window, so it
     * relies on this popup being the most recent one pushed.
     */
    private fun dismissPopup() {
        val popupWindow: PopupWindow? = AppState.popups.lastOrNull()
        popupWindow?.dismiss()
        AppState.popups.removeLastOrNull()
    }

    // Hides the dialog content and shows the loading indicator while the ad loads.
    private fun switchToAdLayout(activity: FragmentActivity, binding: UnlockPremiumDialogBinding) {
        // Posted to the UI thread because the polling coroutine calls this from a background
        // dispatcher.
        activity.runOnUiThread {
            val watchAd: View = binding.watchAd
            if (watchAd.visibility == View.VISIBLE) {
                watchAd.visibility = View.INVISIBLE
            }
            val watchAd1: View = binding.watchAd
            if (watchAd1.visibility == View.VISIBLE) {
                watchAd1.visibility = View.INVISIBLE
            }
            val exit: View = binding.exit
            if (exit.visibility == View.VISIBLE) {
                exit.visibility = View.INVISIBLE
            }
            val title: View = binding.title
            if (title.visibility == View.VISIBLE) {
                title.visibility = View.INVISIBLE
            }
            val shareApp: View = binding.shareApp
            if (shareApp.visibility == View.VISIBLE) {
                shareApp.visibility = View.INVISIBLE
            }
            val goPro: View = binding.goPro
            if (goPro.visibility == View.VISIBLE) {
                goPro.visibility = View.INVISIBLE
            }
            val description: View = binding.dialogPremiumText
            if (description.visibility == View.VISIBLE) {
                description.visibility = View.INVISIBLE
            }
            // The loading indicator stays visible until showRewardAd hides it or the popup closes.
            binding.circularBarUnlock.visibility = View.VISIBLE
        }
    }

    /**
     * Starts the exit button's animation on press unless it is already running, and dismisses the
     * popup when the animation reports its end.
     */
    private class PopupButtonListener(
        private val binding: UnlockPremiumDialogBinding,
        private val popup: RewardPopup
    ) : ImageButtonView.AnimationListener {
        override fun onStart() {
            val exitBtn: ImageButtonView = binding.exit
            if (!exitBtn.isRunning()) {
                exitBtn.start()
            }
        }

        override fun onEnd() {
            popup.dismissSafely()
        }
    }
}
