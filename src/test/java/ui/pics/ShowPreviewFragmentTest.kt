package ui.pics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import app.binding.PreviewScreenBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.binding.UnlockPremiumDialogBinding
import utils.EventBus
import valsaVio.activities.Begin

/**
 * The catalogue wallpaper's preview: a locked wallpaper offers its unlock in place of "set
 * wallpaper" until the unlock arrives. (Its libGDX view takes the crash path here, whose exit is
 * stopped, as in PreviewFragmentTest.)
 */
@RunWith(RobolectricTestRunner::class)
class ShowPreviewFragmentTest {
    private val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
    private val settings = AppPrefs.Companion.get(activity)

    @Before
    fun setUp() {
        ScreenNavigator.showScreen(activity, "picsScreenFrag", "")
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(id: Int): PreviewScreenBinding {
        AppState.selectedItemId = id
        ScreenNavigator.showScreen(activity, "showPreviewFrag", "picsScreenFrag")
        try {
            idle()
        } catch (e: SecurityException) {
        }
        return PreviewScreenBinding.bind(activity.supportFragmentManager.findFragmentByTag("showPreviewFrag")!!.requireView())
    }

    @Test
    fun aLockedWallpaperOffersItsUnlockUntilItIsUnlocked() {
        val binding = open(2001)
        assertEquals(View.VISIBLE, binding.commandsButton.visibility)
        assertEquals(View.INVISIBLE, binding.showPreviewSettingsButtons.actionButton.visibility)
        val button = binding.commandsButton
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 400, 120)
        val canvas = Canvas(Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888))
        button.draw(canvas)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        repeat(30) { button.draw(canvas) }
        assertNotNull(UnlockPremiumDialogBinding.bind(AppState.popups.last().contentView))
        // As the reward popup unlocks it.
        settings.lockedWallpapersPref.setValue(false, 2001)
        EventBus.post("myCorrectlyAdWatched")
        assertEquals(View.GONE, binding.commandsButton.visibility)
        assertEquals(View.VISIBLE, binding.showPreviewSettingsButtons.actionButton.visibility)
    }

    @Test
    fun aFreeWallpaperCanBeSetAtOnce() {
        val binding = open(1001)
        assertEquals(View.GONE, binding.commandsButton.visibility)
        assertEquals(View.VISIBLE, binding.showPreviewSettingsButtons.actionButton.visibility)
    }
}
