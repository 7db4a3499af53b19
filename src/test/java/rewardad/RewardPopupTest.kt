/*
 * Locks wallpaper 2002, opens the snow menu and then RewardPopup above it, and taps its watch-ad
 * button. Through the String events on EventBus, it checks that the reward unlocks 2002, that only
 * the popup closes, and that the reward event is posted exactly once.
 */
package rewardad

import androidx.fragment.app.Fragment
import app.billing.AppPrefs
import app.billing.AppState
import app.popup.SnowMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.pics.PicsTestHost
import ui.pics.PicsTestHost.waitFor
import utils.EventBus
import zenvedor.christmastree.R

@RunWith(RobolectricTestRunner::class)
class RewardPopupTest {
    private val activity = PicsTestHost.activity()

    @Test
    fun aWatchedAdUnlocksTheWallpaper() {
        val prefs = AppPrefs.Companion.get(activity)
        prefs.lockedWallpapersPref.setValue(true, 2002)
        AppState.selectedItemId = 2002
        val events = ArrayList<String>()
        // Collects every String event posted from here on, so the count below sees repeats.
        val subscription = EventBus.forClass(String::class.java).subscribe { events.add(it) }

        // The preview's snow menu stays open below the popup.
        SnowMenu().show(activity, activity.window.decorView, 0)
        // The snow menu's window, kept to check that it is the one window left once the popup
        // closes.
        val snowMenu = AppState.popupWindows().last()
        RewardPopup().show(activity, Fragment()) { }
        PicsTestHost.idle()
        // RewardPopup was shown after the snow menu, so the last window is the popup.
        PicsTestHost.tap(AppState.popupWindows().last().contentView.findViewById(R.id.watchAd)!!)

        waitFor { events.contains("myCorrectlyAdWatched") }
        assertFalse(prefs.lockedWallpapersPref.getValue(2002))
        // The reward, then the ad's close: the popup closes and the screens hear of it once.
        waitFor { AppState.popupWindows() == listOf(snowMenu) }
        assertEquals(1, events.count { it == "myCorrectlyAdWatched" })
        // Stops collecting events.
        subscription.dispose()
    }
}
