/*
 * Checks that sharing unlocks a locked wallpaper only once the share timer has run. The test locks
 * item 2003, selects it, collects every String posted on EventBus, opens SharePopup and taps its
 * single button. It then advances the main looper in 500 ms steps until "myCorrectlyAdWatched" is
 * posted. After that, the wallpaper must be unlocked and adViewedCountPref must read 2.
 */
package app.popup

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import app.billing.AppPrefs
import app.billing.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.pics.PicsTestHost
import ui.pics.PicsTestHost.waitFor
import utils.EventBus
import zenvedor.christmastree.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharePopupTest {
    private val activity = PicsTestHost.activity()

    @Test
    fun sharingOnceUnlocksTheWallpaperAfterTheShareTimer() {
        val prefs = AppPrefs.Companion.get(activity)
        prefs.lockedWallpapersPref.setValue(true, 2003)
        AppState.selectedItemId = 2003
        val events = ArrayList<String>()
        // Every String event is kept, so the test can poll for the one the timer posts.
        val subscription = EventBus.forClass(String::class.java).subscribe { events.add(it) }

        SharePopup().show(activity)
        PicsTestHost.idle()
        // No messenger is installed here: the one button is the system chooser's.
        val buttons = AppState.popupWindows().last().contentView.findViewById<ViewGroup>(R.id.sharingMedia)!!
        assertEquals(1, buttons.childCount)
        buttons.getChildAt(0).performClick()

        // Right after the tap only the chooser has started; the next assertion shows that the lock
        // is still in place.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        assertTrue(prefs.lockedWallpapersPref.getValue(2003))
        // The timer runs on the app's clock, which moves here only as the main looper is advanced.
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            events.contains("myCorrectlyAdWatched")
        }
        assertFalse(prefs.lockedWallpapersPref.getValue(2003))
        assertEquals(2, prefs.adViewedCountPref.value)
        // Disposing ends the subscription, so events from later tests are not collected here.
        subscription.dispose()
    }
}
