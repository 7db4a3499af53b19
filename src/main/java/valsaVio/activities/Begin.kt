/*
 * Hosts the app's fragment screens and picks the first one through a state machine polled every 50
 * ms: buyers get the wait screen, others go through consent, then a splash screen stays up until a
 * banner ad reports back or three seconds pass, and then the main screen is shown. onCreate waits
 * for StartupGate, then sets up billing, prefs, SplashNavigator and the back callback before
 * calling screensLogic. screensLogic needs prefs to be set first. A real orientation change resets
 * AppState and runs screensLogic again once the container is laid out. onDestroy releases the
 * receiver, banner, back callback and billing connection.
 */
package valsaVio.activities

import reward.ads.ConsentChecker
import reward.ads.RewardAdManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator
import app.billing.SplashNavigator
import identity.Identity
import zenvedor.christmastree.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import valsaVio.server.ServerData
import support.ContextInstaller
import tracking.IdReporter
import ui.OfflineNotice
import util.NetworkChecker
import util.PreferencesHelper
import util.ScreenReceiver
import util.StartupGate

/**
 * Also serves as the callbacks object for embedded libGDX fragments, which is why exit is
 * overridden.
 */
class Begin : AppCompatActivity(R.layout.screen_holder), AndroidFragmentApplication.Callbacks {
    private var mReceiver: ScreenReceiver? = null

    private var lastOrientation: Int? = null
    private var screensJob: Job? = null
    var interruptions: SplashNavigator? = null
    private var onBackPressedCallback: OnBackPressedCallback? = null

    var prefs: AppPrefs? = null
    /**
     * Uptime deadline in milliseconds, set when the ad starts loading and checked in stWaitForAd.
     */
    private var waitTime: Long = 0

    /**
     * Property initializers run top to bottom, so the states get 0 to 5 in declaration order:
     * stInit=0, stWaitConsentResponse=1, through stAppPurchased=5.
     */
    private var stateCounter = 0
    val stInit = stateCounter++
    private val stWaitConsentResponse = stateCounter++
    val stLoadAdOnMainScreen = stateCounter++
    val stWaitForAd = stateCounter++
    val stShowMainScreen = stateCounter++
    private val stAppPurchased = stateCounter++

    var mState: Int = stInit

    /**
     * Fragments are removed with commit, which runs asynchronously, so the removal may still be
     * pending when the loop adds its first screen.
     */
    private fun buildScreen(n: Int = stInit) {
        val fm = supportFragmentManager
        val fragList = fm.fragments
        if (fragList.isNotEmpty()) {
            val trans = fm.beginTransaction()
            for (f in fragList) {
                trans.remove(f)
            }
            trans.commit()
        }

        // State machine polled every 50 ms until a final screen is shown; a rebuild replaces the
        // machine that was running.
        screensJob?.cancel()
        screensJob = lifecycleScope.launch {
            prefs = AppPrefs.Companion[applicationContext]
            val consentChecker = ConsentChecker(this@Begin)
            // Set inside the coroutine so a restart can begin at any state, though every caller
            // here uses the default stInit.
            mState = n
            while (isActive) {
                // Each tick handles exactly one state, so a transition written here is acted on
                // one tick, about 50 ms, later.
                when (mState) {
                    stInit -> {
                        if (BillingManager.Companion.isPurchased()) {
                            // The purchase report is asynchronous, and the state moves on without
                            // waiting for it.
                            if (!prefs!!.buyerDataSentPref.value) {
                                Identity.getClient(applicationContext).requestInfo()
                                    .addOnSuccessListener { info ->
                                        IdReporter(applicationContext).reportPurchase(info.id)
                                    }
                            }
                            mState = stAppPurchased
                        } else if (consentChecker.hasValidConsent()) {
                            prefs!!.showPersonalizedAdPref.value = true
                            mState = stLoadAdOnMainScreen
                        } else {
                            // The first callback sends the flow back to stInit for re-evaluation;
                            // the second goes straight to loading the ad, which reports the ads ID.
                            consentChecker.requestConsent(
                                {
                                    mState = stInit
                                },
                                {
                                    prefs!!.showPersonalizedAdPref.value = false
                                    mState = stLoadAdOnMainScreen
                                }
                            )
                            // Show the splash screen while we wait
                            ScreenNavigator.addScreen(this@Begin, "splashScreen")
                            // The consent callbacks may fire after this point and overwrite this
                            // state directly; otherwise stWaitConsentResponse keeps polling
                            // hasValidConsent.
                            mState = stWaitConsentResponse
                        }
                    }
                    stWaitConsentResponse -> {
                        if (consentChecker.hasValidConsent()) {
                            // consent given - go on to loading the ad
                            mState = stLoadAdOnMainScreen
                        } // otherwise, consent response is not set yet, just wait ...
                    }
                    stLoadAdOnMainScreen -> {
                        // The splash may already have been added by stInit while waiting for
                        // consent, so it is added only when missing.
                        if (supportFragmentManager.findFragmentByTag("splashScreen") == null) {
                            ScreenNavigator.addScreen(this@Begin, "splashScreen")
                        }
                        // For example, uptime 10000 gives a deadline of 13000.
                        waitTime = SystemClock.uptimeMillis() + 1000 * 3 //setup 3 sec delay

                        mState = stWaitForAd

                        // The ads ID is reported only while no ad has been counted as viewed.
                        if (prefs!!.adViewedCountPref.value == 0) {
                            Identity.getClient(applicationContext).requestInfo()
                                .addOnSuccessListener { info ->
                                    IdReporter(applicationContext).reportForAds(info.id)
                                }
                        }

                        val rewardAdManager = RewardAdManager.get(applicationContext)
                        // The result callback advances only from stWaitForAd. If the deadline
                        // already moved the flow on, a late callback cannot show the main screen a
                        // second time.
                        rewardAdManager.showBannerAd(
                            this@Begin,
                            null,
                            resultRunnable = {
                                if (mState == stWaitForAd) {
                                    mState = stShowMainScreen
                                }
                            })
                    }
                    stWaitForAd -> {
                        // wait for 3 sec, then goto state stShowMainScreen
                        if (SystemClock.uptimeMillis() > waitTime) {
                            // Whichever comes first, the deadline or the ad callback, leads to the
                            // main screen.
                            mState = stShowMainScreen
                        }
                    }

                    stShowMainScreen -> {
                        ScreenNavigator.addScreen(this@Begin, "mainScreenFrag")

                        // Cancelling the job stops the loop: delay(50) throws
                        // CancellationException, and isActive turns false.
                        cancel()
                    }
                    stAppPurchased -> {
                        ScreenNavigator.addScreen(this@Begin, "waitScreenFrag")

                        cancel()
                    }
                }
                delay(50)
            }
        }
    }

    // --- View initialization listener ---
    private fun onInitialized(view: View, action: () -> Unit) {
        // Global layout may fire many times. The action runs once, on the first pass where the
        // view is shown, and the listener then removes itself.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view.isShown) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    action()
                }
            }
        })
    }


    private fun screensLogic() {
        // The flag is cleared before the wait screen is shown, so only the next call after it was
        // set takes this branch.
        if (prefs!!.restartedAfterCrashPref.value) {
            prefs!!.restartedAfterCrashPref.value = false
            runOnUiThread {
                ScreenNavigator.addScreen(this, "waitScreenFrag")
                if (!NetworkChecker().check(this)) {
                    OfflineNotice().show(this)
                }
            }
        } else if (ScreenNavigator.currentScreen == "splashScreen") {
            buildScreen()
        } else {
            // -------- remove old fragments -----------
            val fm = supportFragmentManager
            val fragList = fm.fragments
            if (fragList.isNotEmpty()) {
                val trans = fm.beginTransaction()
                for (f in fragList) {
                    trans.remove(f)
                }
                // commitNow finishes the removal synchronously, so replaceScreen never finds the
                // old fragments still attached.
                trans.commitNow()
            }
            ScreenNavigator.replaceScreen(this, ScreenNavigator.currentScreen)
        }
    }

    /**
     * Nothing happens when an embedded libGDX fragment asks to exit.
     */
    override fun exit() {
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        ContextInstaller.install(this)
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // The action-bar style is layered on only below Android P, each time the theme is
        // requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            theme.applyStyle(R.style.AppTheme_WithActionBar, true)
        }
        return theme
    }

    /**
     * Screens are rebuilt only when the orientation really differs from the one onCreate recorded
     * or the last change brought.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Get the new orientation
        val newOrientation = resources.configuration.orientation

        // Compare with previous orientation
        if (lastOrientation != null && lastOrientation != newOrientation) {
            // State is reset before the screens are rebuilt for the new orientation.
            AppState.reset()

            // Rebuild the screens once the container view is laid out
            val view = findViewById<View>(R.id.fragment_container_view)!!
            // Waiting for layout means the rebuild runs only after the container view is shown in
            // the new configuration.
            onInitialized(view) {
                screensLogic()
            }
        }

        // Save the current orientation for future comparisons
        lastOrientation = newOrientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the baseline orientation; without it the first change would not be detected,
        // because the check needs a previous value.
        lastOrientation = resources.configuration.orientation
        ServerData.initialise(applicationContext)

        // whenReady may call back off the main thread, so all setup is posted to the UI thread.
        StartupGate().whenReady {
            runOnUiThread {
                AppState.setStartTime(System.currentTimeMillis())

                // attach Activity to BillingManager
                BillingManager.Companion[applicationContext].attach(this)

                // attach variables
                prefs = AppPrefs.Companion[applicationContext]
                interruptions = SplashNavigator(this)

                mReceiver = ScreenReceiver(this)

                // screensLogic dereferences prefs with !!, so it must run after prefs is assigned
                // above.
                screensLogic()

                PreferencesHelper.init(this)

                // Register back press callback
                onBackPressedCallback = object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Back presses are handled entirely by SplashNavigator; before StartupGate
                        // is ready, no callback is registered at all.
                        interruptions?.handleBack()
                    }
                }

                // The callback is tied to this activity's lifecycle and is also removed explicitly
                // in onDestroy.
                onBackPressedDispatcher.addCallback(this, onBackPressedCallback!!)
            }
        }
    }

    override fun onDestroy() {
        AppState.setDestroyed( true)
        mReceiver?.unregister()
        AppState.reset()

        // The isCreated check avoids creating the ad manager during teardown just to destroy its
        // banner.
        if (RewardAdManager.isCreated) RewardAdManager.get(applicationContext).destroyBanner()

        onBackPressedCallback?.remove()

        // The billing connection is ended only if the manager exists, for the same reason.
        if (BillingManager.Companion.isCreated) {
            BillingManager.Companion[applicationContext].endConnection()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        AppState.isInForeground = false
    }

    override fun onResume() {
        super.onResume()
        // The destroyed flag is cleared on every resume, undoing what onDestroy set for an earlier
        // instance.
        AppState.setDestroyed( false)
        AppState.isInForeground = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes are passed to SplashNavigator once it exists; before StartupGate is ready
        // they are dropped.
        interruptions?.onFocusChanged(hasFocus)
    }
}
