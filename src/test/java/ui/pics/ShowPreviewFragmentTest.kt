package ui.pics

import android.app.WallpaperManager
import android.content.ComponentName
import android.os.Looper
import android.view.View
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import app.binding.PreviewScreenBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.binding.UnlockPremiumDialogBinding
import ui.pics.PicsTestHost.tap
import utils.EventBus
import zenvedor.christmastree.LwLauncher
import zenvedor.christmastree.R
import java.time.Duration

/**
 * The catalogue wallpaper's preview, opened as a user opens it: a tap on its card in the pictures
 * screen downloads it from the stub server. Its libGDX view is made over the EGL stand-in, the
 * preview stays open and the host draws its scene. A locked wallpaper offers its unlock in place
 * of "set wallpaper" until the unlock arrives.
 */
@RunWith(RobolectricTestRunner::class)
class ShowPreviewFragmentTest {
    private val server = PicsTestHost.server()
    private val activity = PicsTestHost.activity()
    private val settings = AppPrefs.Companion.get(activity)

    @After
    fun stopServer() = server.stop()

    /** Taps the card at index (0 is 1001, 1 is 2001); the preview opens on the download, two seconds go by. */
    private fun open(index: Int): PreviewScreenBinding {
        AppState.clickBlockedUntil = 0
        PicsTestHost.picsScreen(activity).getChildAt(index).findViewById<View>(R.id.image)!!.performClick()
        PicsTestHost.waitFor { activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") != null }
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        val preview = activity.supportFragmentManager.findFragmentByTag("showPreviewFrag")!!
        assertTrue(preview.isVisible)
        assertEquals("showPreviewFrag", ScreenNavigator.currentScreen)
        return PreviewScreenBinding.bind(preview.requireView())
    }

    @Test
    fun aLockedWallpaperOffersItsUnlockUntilItIsUnlocked() {
        val binding = open(1)
        assertEquals(View.VISIBLE, binding.commandsButton.visibility)
        assertEquals(View.INVISIBLE, binding.showPreviewSettingsButtons.actionButton.visibility)
        tap(binding.commandsButton)
        assertNotNull(UnlockPremiumDialogBinding.bind(AppState.popups.last().contentView))
        // As the reward popup unlocks it.
        settings.lockedWallpapersPref.setValue(false, 2001)
        EventBus.post("myCorrectlyAdWatched")
        assertEquals(View.GONE, binding.commandsButton.visibility)
        assertEquals(View.VISIBLE, binding.showPreviewSettingsButtons.actionButton.visibility)
    }

    @Test
    fun theSetWallpaperIsKeptAcrossARestartAndAPreviewLeavesIt() {
        val binding = open(0)
        tap(binding.showPreviewSettingsButtons.actionButton)
        tap(binding.previewTBar.backButton)
        open(1)
        // The app's process starts again: its prefs are read anew, as the settings screen opens them.
        testing.Fresh.app()
        AppPrefs.Companion.get(activity)
        assertEquals(1001, AppState.Companion.selectedMode())
    }

    @Test
    fun aFreeWallpapersSettingsAreKeptAndItIsSetAtOnce() {
        val binding = open(0)
        assertEquals(View.GONE, binding.commandsButton.visibility)
        tap(binding.showPreviewSettingsButtons.snowButton)
        tap(AppState.popups.last().contentView.findViewById(R.id.snowDirection)!!)
        tap(AppState.popups.last().contentView.findViewById(R.id.leftDirection)!!)
        assertEquals(0, settings.snowDirPref.getValue(1001))
        tap(binding.showPreviewSettingsButtons.actionButton)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(activity, LwLauncher::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    }
}
