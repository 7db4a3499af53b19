/*
 * Shows a centered, dimmed popup for sharing this app's store listing, either directly to one of a
 * fixed set of messaging apps found on the device or through the system chooser. show builds the
 * popup, pushes it onto AppState.popupWindows, and after a post to the UI thread calls
 * addAppButtons, which trims each package group to installed packages and adds one button per
 * non-empty group plus an "Other apps" button. A tap sends a text share and starts
 * startRewardTimer, which grants the reward after a delay unless the shared timer flag is cleared
 * first. Outside touches and the close button's animation end both dismiss the last popup on the
 * stack.
 */
package app.popup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import app.billing.AppPrefs
import app.billing.AppState
import app.binding.ShareDialogBinding
import utils.EventBus
import toast.ToastHelper
import app.widgets.IconTextButton

import com.google.firebase.crashlytics.FirebaseCrashlytics


import zenvedor.christmastree.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import valsaVio.customs.ImageButtonView

class SharePopup {

    /**
     * Touch interceptor for the popup: an ACTION_OUTSIDE event dismisses it and pops the top entry
     * of AppState.popupWindows, and returning true consumes the event; any other action returns
     * false so normal touch handling goes on.
     */
    private fun onTouchDismiss(popupWindow: PopupWindow, view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_OUTSIDE -> {
                popupWindow.dismiss()
                AppState.popupWindows.removeLastOrNull()
                return true
            }
        }
        return false
    }

    /**
     * Converts dp to pixels by truncation, e.g. 45 dp at density 2.625 gives 118.125, so 118 px.
     */
    private fun scaleToPixels(dp: Float, density: Float): Int {
        return (dp * density).toInt()
    }

    /**
     * Expects iconResources, eliteAppName and eliteAppPackages to be parallel lists with the same
     * order, since one index picks from all three.
     */
    private fun addAppButtons(
        eliteAppPackages: ArrayList<ArrayList<String>>,
        binding: ShareDialogBinding,
        activity: FragmentActivity,
        sharePopup: SharePopup,
        pm: PackageManager,
        density: Float,
        iconResources: ArrayList<Int>,
        eliteAppName: ArrayList<String>,
        prefs: AppPrefs
    ) {
        eliteAppPackages.forEachIndexed { index, eliteAppPackageNames ->
            // Keep only the packages that are installed on the device
            val iterator = eliteAppPackageNames.listIterator()
            while (iterator.hasNext()) {
                val packageName = iterator.next()
                if (!sharePopup.isAppInstalled(packageName, pm)) {
                    // Removes entries in place, so the caller's inner lists are changed and
                    // shareViaApp later sees only installed packages.
                    iterator.remove()
                }
            }

            // A group with nothing installed gets no button, but its index is still consumed, so
            // later groups keep their matching icon and name.
            if (eliteAppPackageNames.isNotEmpty()) {
                val buttonLayout: ViewGroup = binding.sharingMedia
                val appButton = IconTextButton(activity).apply {
                    val layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            sharePopup.scaleToPixels(45f, density)
                        ).apply {
                            bottomMargin = sharePopup.scaleToPixels(2f, density)
                        }
                    this.layoutParams = layoutParams
                    this.setAlignLeft(true)
                    // A group at position 2, for example, takes icon and name at position 2, so
                    // adding a group to one list without the others shifts every later button.
                    this.setIconRes(iconResources[index])
                    this.setText(eliteAppName[index])
                    this.setSizeIcon(0.75f)
                    this.setTextSize(0.3f)
                    this.setTextColor(R.color.dialogsText)
                    this.setLeftMargin(0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this.foreground =
                            ResourcesCompat.getDrawable(activity.resources, R.drawable.ripple_gray, null)
                    }
                    // Passes the trimmed package lists and this index; the group is non-empty
                    // here, which shareViaApp's first() call relies on.
                    this.setOnClickListener {
                        shareViaApp(eliteAppPackages, index, activity, sharePopup, prefs, eliteAppName, it)
                    }
                }
                buttonLayout.addView(appButton)
            }
        }

        // The fallback button is always added last, after the per-app buttons, with a fixed 190 dp
        // width instead of MATCH_PARENT.
        val buttonLayout: ViewGroup = binding.sharingMedia
        val appButton = IconTextButton(activity).apply {
            val layoutParams =
                LinearLayout.LayoutParams(
                    sharePopup.scaleToPixels(190f, density),
                    sharePopup.scaleToPixels(45f, density)
                )
            this.layoutParams = layoutParams
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.foreground = ResourcesCompat.getDrawable(activity.resources, R.drawable.ripple_gray, null)
            }
            this.setAlignLeft(true)
            this.setIconRes(R.drawable.share_other)
            this.setText("Other apps")
            this.setSizeIcon(0.75f)
            this.setTextSize(0.3f)
            this.setTextColor(R.color.dialogsText)
            this.setLeftMargin(0)
            this.setOnClickListener {
                shareGeneric(activity, sharePopup, prefs, it)
            }
        }
        buttonLayout.addView(appButton)
    }

    private fun isAppInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            // Only the lookup matters: it throws when the package is missing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getApplicationInfo(
                    packageName,
                    PackageManager.ApplicationInfoFlags.of(0)
                ).enabled
            } else {
                pm.getApplicationInfo(packageName, 0).enabled
            }
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Sets the shared flag before launching so other code can stop the reward by clearing it while
     * the timer runs.
     */
    private fun startRewardTimer(prefs: AppPrefs, duration: Long) {
        AppState.setShareTimerRunning(true)
        CoroutineScope(Dispatchers.Default).launch {
            val startTime = SystemClock.uptimeMillis()
            // Polls every 100 ms on uptimeMillis, so a 4000 ms duration takes about 40 iterations;
            // uptime does not advance during deep sleep, which stretches the wait.
            while (SystemClock.uptimeMillis() < startTime + duration) {
                // cancel() only marks the job cancelled; the following delay then throws
                // CancellationException, which ends the coroutine before any of the reward steps
                // below run.
                if (!AppState.isShareTimerRunning()) {
                    cancel()
                }
                delay(100)
            }
            // Ads viewed successfully
            prefs.adViewedCountPref.setValue(2)
            prefs.lockedWallpapersPref.setValue(
                false,
                AppState.getCurrentWallpaper()
            )
            EventBus.post("myCorrectlyAdWatched")
            AppState.setPendingReward(1)
        }
    }

    /**
     * Returns at once for a finishing or destroyed activity, where showing a window would fail.
     */
    fun show(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return

        val binding = ShareDialogBinding.inflate(activity.layoutInflater)
        // Uses the system display metrics rather than the activity's resources, so density and
        // size are those of the whole display.
        val density = Resources.getSystem().displayMetrics.density
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // Landscape gets 85% of screen height and portrait 60%, e.g. a 1080x2400 portrait screen
        // gives 1440 px.
        val height = if (screenWidth > screenHeight) {
            (screenHeight * 0.85f).toInt()
        } else {
            (screenHeight * 0.6f).toInt()
        }

        // Initialize and add PopupWindow to manager
        AppState.popupWindows.add(PopupWindow(binding.root, 
            ViewGroup.LayoutParams.WRAP_CONTENT, 
            height, false))

        // lastOrNull returns the popup just added above, so the setup below applies to it.
        AppState.popupWindows.lastOrNull()?.apply {
            // With a background set, isOutsideTouchable takes effect, and applyDimming then climbs
            // one extra parent level to reach the window's root view.
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            animationStyle = R.style.popup_window_animation
            isTouchable = true
            isOutsideTouchable = true

            update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, height)

            // Failures inside applyDimming, such as a failed cast, are RuntimeExceptions and land
            // in the same catch.
            try {
                showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                applyDimming(this)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (this.isShowing) dismiss()
                AppState.popupWindows.removeLastOrNull()
            }

            // Set after showing; onTouchDismiss receives this popup and closes it on outside
            // touches.
            setTouchInterceptor { view, event -> onTouchDismiss(this, view, event) }
        }

        // Icons, names and package groups below must stay in the same order and have the same
        // length, 13 each.
        val iconResources = arrayListOf(
            R.drawable.share_whatsapp,
            R.drawable.share_messenger,
            R.drawable.share_telegram,
            R.drawable.share_wechat,
            R.drawable.share_viber,
            R.drawable.share_instagram,
            R.drawable.share_signal,
            R.drawable.share_line,
            R.drawable.share_kakaotalk,
            R.drawable.share_snapchat,
            R.drawable.share_twitter,
            R.drawable.share_facebook,
            R.drawable.share_threads
        )

        val eliteAppName = arrayListOf(
            "Whatsapp",
            "Messenger",
            "Telegram",
            "WeChat",
            "Viber",
            "Instagram",
            "Signal",
            "Line",
            "KakaoTalk",
            "Snapchat",
            "X (Twitter)",
            "Facebook",
            "Threads"
        )

        // Each inner list holds alternative packages for one app; after filtering, the first
        // installed one becomes the share target.
        val eliteAppPackageNames = arrayListOf(
            arrayListOf("com.whatsapp", "com.whatsapp.w4b"),
            arrayListOf("com.facebook.orca", "com.facebook.mlite"),
            arrayListOf("org.telegram.messenger"),
            arrayListOf("com.tencent.mm"),
            arrayListOf("com.viber.voip"),
            arrayListOf("com.instagram.android", "com.instagram.lite"),
            arrayListOf("org.thoughtcrime.securesms"),
            arrayListOf("jp.naver.line.android"),
            arrayListOf("com.kakao.talk"),
            arrayListOf("com.snapchat.android"),
            arrayListOf("com.twitter.android", "com.twitter.android.lite"),
            arrayListOf("com.facebook.katana", "com.facebook.lite"),
            arrayListOf("com.instagram.barcelona")
        )

        val prefs = AppPrefs.Companion.getPrefs(activity.applicationContext)
        val packageManager = activity.packageManager

        // Posting defers the package lookups and button creation to a later UI thread message,
        // after the popup has been shown.
        binding.root.post {
            addAppButtons(
                eliteAppPackageNames,
                binding,
                activity,
                this,
                packageManager,
                density,
                iconResources,
                eliteAppName,
                prefs
            )
        }

        binding.closeButton.setAnimationListener(ButtonListener(binding, activity))
    }

    /**
     * Adds a dim behind the popup by editing the layout params of the view the WindowManager holds
     * for it.
     */
    @Suppress("DEPRECATION")
    private fun applyDimming(window: PopupWindow) {
        // From API 23 the content view sits inside a container, so its parent is taken; on older
        // versions the content view itself is used.
        val container = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.contentView.parent as View
        } else {
            window.contentView
        }

        // A background adds another wrapping level, so one more parent is needed; the result's
        // layoutParams must be WindowManager.LayoutParams or the cast below throws.
        val view = if (window.background != null) container.parent as View else container
        val wm = window.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = view.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // 0 means no dimming and 1 fully opaque, so 0.55 darkens the content behind by a little
        // over half.
        layoutParams.dimAmount = 0.55f
        wm.updateViewLayout(view, layoutParams)
    }

    /**
     * Listener of the close button animation; closes the popup
     * once the animation has ended.
     */
    class ButtonListener(
        private val binding: ShareDialogBinding,
        private val activity: FragmentActivity
    ) : ImageButtonView.AnimationListener {

        /**
         * Plays the close animation only if it is not already running, so repeated starts do not
         * restart it.
         */
        override fun onStart() {
            if (!binding.closeButton.isAnimating()) {
                binding.closeButton.playAnimation()
            }
        }

        /**
         * Dismisses whichever popup is last on the stack rather than a stored reference, on the UI
         * thread, and skips this for a finishing or destroyed activity.
         */
        override fun onEnd() {
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.runOnUiThread {
                    AppState.popupWindows.lastOrNull()?.dismiss()
                    AppState.popupWindows.removeLastOrNull()
                }
            }
        }
    }

    companion object {

        //Send link to specific app
        @JvmStatic
        fun shareViaApp(
            eliteAppPackageNames: ArrayList<ArrayList<String>>,
            packageNameIndex: Int,
            activity: FragmentActivity,
            sharePopup: SharePopup,
            prefs: AppPrefs,
            eliteAppName: ArrayList<String>,
            v: View
        ) {
            // Builds a plain text share aimed at one package; the text is this app's store listing
            // link built from its package name.
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                // Takes the first package still in the group after addAppButtons removed
                // uninstalled ones.
                setPackage(eliteAppPackageNames[packageNameIndex].first())
                putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName
                )
            }

            if (!activity.isFinishing && !activity.isDestroyed) {
                try {
                    activity.startActivity(sendIntent)
                    // The timer starts only if startActivity returned without throwing, so an app
                    // without a matching activity earns no reward.
                    sharePopup.startRewardTimer(prefs, 4000)
                } catch (e: ActivityNotFoundException) {
                    // Uses the display name at the same index as the package group.
                    ToastHelper.makeText(activity, "${eliteAppName[packageNameIndex]} have not been installed.", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }

        // Default share intent to show all apps
        private fun shareGeneric(activity: FragmentActivity, sharePopup: SharePopup, prefs: AppPrefs, v: View) {
            // Opens the system chooser with the same store link, letting the user pick any app
            // that handles plain text.
            ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle("Share with: ")
                .setText(
                    "http://play.google.com/store/apps/details?id=" +
                            activity.applicationContext.packageName
                )
                .startChooser()
            // Starts a longer 6000 ms timer right after the chooser opens, whether or not the user
            // goes on to pick a target.
            sharePopup.startRewardTimer(prefs, 6000)
        }

    }
}
