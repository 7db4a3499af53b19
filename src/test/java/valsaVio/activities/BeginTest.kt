/*
 * Drives the Begin activity through Robolectric. Each test starts from a fresh app, with
 * ServerData initialised on it and the current screen set to the splash. start then builds Begin,
 * records in opened the tag of each fragment its manager creates, and runs the main looper in 50
 * ms steps. Tests check which screens were opened or shown, through ScreenNavigator.currentScreen,
 * opened and shown, and set up popups, billing, prefs, focus, configuration and connectivity
 * around start. finish tears the activity down so its screens stop their background work before
 * the next test.
 */
package valsaVio.activities

import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator
import com.android.billingclient.api.BillingStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ui.pics.PicsTestHost
import valsaVio.server.ServerData
import java.time.Duration
import zenvedor.christmastree.R

/** The start activity: its start, its screens, back, limbo, rotation and the crash restart. */
@RunWith(RobolectricTestRunner::class)
class BeginTest {
    private lateinit var controller: ActivityController<Begin>
    /**
     * A getter, not a stored value, so after a second start or a recreation it reads the
     * controller's current activity.
     */
    private val begin get() = controller.get()

    @Before
    fun fresh() {
        testing.Fresh.app()
        PicsTestHost.serverData()
        ScreenNavigator.setCurrentScreen("splashScreen")
    }

    /** Ends the activity, so that its screens' background work stops with it. */
    @After
    fun finish() {
        // Guarded because the controller is only assigned once start runs.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Advances the paused main looper's clock 50 ms at a time and runs whatever falls due; the
     * default of 5 gives 100 steps, which is 5 s of app time.
     */
    private fun run(seconds: Int = 5) =
        repeat(seconds * 20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** The screens that were opened, as their tags. */
    private val opened = ArrayList<String?>()

    private fun start(seconds: Int = 5): Begin {
        controller = Robolectric.buildActivity(Begin::class.java)
        // Registered before setup so that fragments added while the activity is created are
        // counted too; false limits it to this manager's own fragments, not their child fragments.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                // A fragment added without a tag is recorded as null.
                opened.add(f.tag)
            }
        }, false)
        controller.setup()
        run(seconds)
        return begin
    }

    /**
     * False both when no fragment has the tag and when it exists but is hidden.
     */
    private fun shown(tag: String) = begin.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    @Test
    fun aFirstStartTakesConsentAndTheAdToTheMainScreen() {
        start()
        assertEquals("mainScreenFrag", ScreenNavigator.currentScreen)
        // A first start ends its consent step with personalised ads allowed.
        assertTrue(AppPrefs.Companion[begin].showPersonalizedAdPref.value)
    }

    /** Starts Begin and runs it until the splash waits for its ad, which is still loading. */
    private fun startToTheSplashAd() {
        start(seconds = 0)
        // Runs one task at a time, so the loop stops at the very task where Begin starts waiting
        // for its ad, before the ad has loaded.
        while (begin.mState != begin.stWaitForAd) shadowOf(Looper.getMainLooper()).runOneTask()
    }

    @Test
    fun theMainScreenHasItsBannerAfterTheAppWasLeftWhileTheSplashAdLoaded() {
        startToTheSplashAd()
        // Leaves the app mid-splash, and the next start keeps all the app state this run left
        // behind.
        controller.pause().stop().destroy()
        start()
        assertEquals("mainScreenFrag", ScreenNavigator.currentScreen)
        // The banner is in place: the ad container holds exactly one child.
        assertEquals(1, begin.findViewById<ViewGroup>(R.id.adContainer)!!.childCount)
    }

    @Test
    fun aBuyerStartsOnTheWaitScreen() {
        // The purchase is owned in billing and the saved billing state in the package-named
        // preferences is 2, so Begin goes to the wait screen and never creates the main screen.
        BillingStandIn.setOwned("remove_ads", true)
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().packageName, 0)
            .edit().putInt("billingState", 2).commit()
        start()
        assertTrue(opened.contains("waitScreenFrag"))
        assertTrue(!opened.contains("mainScreenFrag"))
    }

    @Test
    fun everyScreenOpens() {
        start()
        // All ten screen tags; each is added and the looper drained before the next, so every
        // fragment is created.
        val tags = listOf("waitScreenFrag", "noInternetFrag", "picsScreenFrag", "galleryLaunch", "photoCropperFrag",
            "myPhotoFrag", "showPreviewFrag", "limboFrag", "splashScreen", "mainScreenFrag")
        for (tag in tags) {
            ScreenNavigator.addScreen(begin, tag)
            PicsTestHost.idle()
        }
        assertTrue(opened.containsAll(tags))
    }

    @Test
    fun backClosesAPopupFirstThenExits() {
        start()
        // With no interaction inside the app, back does not ask for a rating, so the second back
        // finishes Begin.
        ServerData.interactedInside = false
        rewardad.MessagePopup().show(begin, "A short message")
        assertEquals(1, AppState.popups.size)
        begin.onBackPressedDispatcher.onBackPressed()
        assertTrue(AppState.popups.isEmpty())
        assertTrue(!begin.isFinishing)
        begin.onBackPressedDispatcher.onBackPressed()
        PicsTestHost.idle()
        assertTrue(begin.isFinishing)
    }

    @Test
    fun backAfterUsingTheAppAsksForARating() {
        start()
        // The app was used while the rating was never clicked, so back shows the rating dialog
        // instead of finishing.
        ServerData.interactedInside = true
        ServerData.rateUsClicked.v = false
        begin.onBackPressedDispatcher.onBackPressed()
        PicsTestHost.idle()
        assertNotNull(ShadowDialog.getLatestDialog())
        assertTrue(!begin.isFinishing)
    }

    @Test
    fun aPreviewWaitsInLimboWhileTheAppHasNoFocus() {
        start()
        ScreenNavigator.showScreen(begin, "picsScreenFrag", "mainScreenFrag")
        // Marks the current screen as myPhotoFrag while the pictures screen is the one shown.
        // Losing focus then adds the limbo fragment, and regaining it shows the pictures screen
        // with limbo removed.
        ScreenNavigator.setCurrentScreen("myPhotoFrag")
        begin.onWindowFocusChanged(false)
        PicsTestHost.idle()
        assertNotNull(begin.supportFragmentManager.findFragmentByTag("limboFrag"))
        begin.onWindowFocusChanged(true)
        PicsTestHost.idle()
        assertTrue(shown("picsScreenFrag"))
        assertTrue(begin.supportFragmentManager.findFragmentByTag("limboFrag") == null)
    }

    private fun turn(qualifiers: String) {
        // Changes the resources' qualifiers, hands a copy of the new configuration to the
        // activity, and gives it one second to rebuild.
        RuntimeEnvironment.setQualifiers(qualifiers)
        controller.configurationChange(Configuration(begin.resources.configuration))
        run(1)
    }

    @Test
    fun turningTheScreenRebuildsTheCurrentScreen() {
        start()
        val before = begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")
        turn("+land")
        val turned = begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")
        assertNotNull(turned)
        // A different instance each time: the screen is rebuilt on every turn, not kept.
        assertNotSame(before, turned)
        turn("+port")
        val after = begin.supportFragmentManager.findFragmentByTag("mainScreenFrag")
        assertNotNull(after)
        assertNotSame(turned, after)
    }

    @Test
    fun turningTheScreenDuringTheSplashStillOpensTheMainScreenOnce() {
        startToTheSplashAd()
        // Turned while the splash waits for its ad; after five more seconds the main screen must
        // be current and created only once.
        turn("+land")
        run()
        assertEquals("mainScreenFrag", ScreenNavigator.currentScreen)
        assertEquals(1, opened.count { it == "mainScreenFrag" })
    }

    @Test
    fun aRestartAfterTheLibraryCrashShowsTheWaitScreenAndTheOfflineNotice() {
        // The crash-restart flag is set and the device has no network, so the start must show the
        // wait screen and a toast about being offline.
        AppPrefs.Companion[RuntimeEnvironment.getApplication()].restartedAfterCrashPref.value = true
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        start()
        assertTrue(opened.contains("waitScreenFrag"))
        assertEquals("No internet connection. Wallpapers load when you are back online.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMainScreensAdFreeButtonSellsAndABuyerGoesToTheWaitScreen() {
        start()
        // The next purchase succeeds: the ad-free button opens the unlock popup and its button
        // buys. After a second of looper time, the thank-you popup is the newest and the wait
        // screen was opened.
        BillingStandIn.setNextPurchaseSucceeds(true)
        PicsTestHost.tap(begin.findViewById(R.id.adFreeMain)!!)
        PicsTestHost.tap(AppState.popups.last().contentView.findViewById(R.id.unlockPresent)!!)
        run(1)
        assertTrue(BillingManager.Companion.isPurchased())
        assertNotNull(AppState.popups.last().contentView.findViewById(R.id.okThankYou))
        assertTrue(opened.contains("waitScreenFrag"))
    }

    @Test
    fun withNoServerTheRetryOfTheNoInternetScreenFetchesAgainAndWaits() {
        start()
        ScreenNavigator.showScreen(begin, "noInternetFrag", "mainScreenFrag")
        PicsTestHost.idle()
        // Set after the no-internet screen is up, so the retry finds no data and goes to the wait
        // screen.
        ServerData.jsonStatus = ServerData.St.NoData
        PicsTestHost.tap(begin.findViewById(R.id.noInternetRetryButton)!!)
        assertTrue(opened.contains("waitScreenFrag"))
    }
}
