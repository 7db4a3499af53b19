/*
 * Tests the photo preview through its own buttons and popups. setUp writes an 8×6 blue PNG into
 * filesDir and lists it in myFilesListPref, so the photos tab shows a card for it. runningPreview
 * reads the fragment's private state field by reflection and waits until it reads "RunNormally".
 * click gives an unmeasured view a size, taps near its bottom edge, draws thirty frames and idles
 * the host. Tests that change settings set them back at the end.
 */
package app.preview

import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.view.children
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.pics.PicsTestHost
import ui.pics.PicsTestHost.waitFor
import valsaVio.server.ServerData
import zenvedor.christmastree.LwLauncher
import zenvedor.christmastree.R
import zenvedor.christmastree.databinding.ScreenShowPreviewBinding
import java.io.File
import java.time.Duration

/**
 * The photo preview ("myPhotoFrag"), opened from its card in the photos tab. Its libGDX view is
 * made over the EGL stand-in, the preview stays open, and the host draws its scene
 * (testing.HostGLSurfaceView).
 */
@RunWith(RobolectricTestRunner::class)
class PreviewFragmentTest {
    private val activity = PicsTestHost.activity()
    private val settings = AppPrefs.Companion.get(activity)

    @Before
    fun setUp() {
        // The listed name must match the file written on the next line.
        settings.myFilesListPref.value = "photo.png"
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, File(activity.filesDir, "photo.png").outputStream())
        PicsTestHost.serverData()
    }

    /** Opens the preview as a user does: the pictures screen, its photos tab, the photo's card; two seconds go by. */
    private fun openPreview(): PreviewFragment? {
        AppState.clickBlockedUntil = 0
        val list = PicsTestHost.picsScreen(activity)
        activity.findViewById<RadioButton>(R.id.photosTab)!!.performClick()
        PicsTestHost.layOut(list)
        // The photo card is found by its like view, not by its place in the list.
        list.children.first { it.findViewById<View>(R.id.like) != null }.performClick()
        // 40 steps of 50 ms give the two seconds of main-looper time. When the fragment is no
        // longer there, the lookup returns null, which the missing-file test relies on.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        return activity.supportFragmentManager.findFragmentByTag("myPhotoFrag") as PreviewFragment?
    }

    /** The open preview once its scene runs. */
    private fun runningPreview(): ScreenShowPreviewBinding {
        val preview = openPreview()!!
        // state is private; its toString() is compared, so only the value's printed name matters.
        val state = PreviewFragment::class.java.getDeclaredField("state").apply { isAccessible = true }
        waitFor { state.get(preview).toString() == "RunNormally" }
        return ScreenShowPreviewBinding.bind(preview.requireView())
    }

    /** A tap at the bottom of the view, at a share of its width, then frames until its animation ends. */
    private fun click(view: View, at: Float = 0.5f) {
        val canvas = draw(view)
        // The tap lies at least 2 px inside both edges, so at = 0 and at = 1 still land in the
        // view: for a width of 400, at = 1 gives 400, which is clamped to 398.
        val x = (view.width * at).coerceIn(2f, view.width - 2f)
        val y = view.height - 2f
        // The arguments are down time, event time, action, x, y and meta state; both times are 0,
        // so down and up count as one quick tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        // Animations that move on each draw get thirty frames to finish before the test checks the
        // tap's effect.
        repeat(30) { view.draw(canvas) }
        PicsTestHost.idle()
    }

    private fun draw(view: View): Canvas {
        // A view with width 0 has not been laid out yet. It is given 400×120 px, so the tap
        // coordinates and the bitmap both have a size.
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 400, 120)
        }
        // The view is drawn once before the touch, and the same canvas is reused for the frames
        // after it.
        return Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
    }

    private fun popupView(id: Int) = AppState.popups.last().contentView.findViewById<View>(id)!!

    /** The last popup's content, laid out in its window's size: each control lies wholly inside. */
    private fun assertFits(vararg ids: Int) {
        val popup = AppState.popups.last()
        val root = popup.contentView as ViewGroup
        // A popup width of 0 or less falls back to the display width; the popup's height is used
        // as it is.
        val window = Rect(0, 0, if (popup.width > 0) popup.width else activity.resources.displayMetrics.widthPixels, popup.height)
        root.measure(View.MeasureSpec.makeMeasureSpec(window.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.height(), View.MeasureSpec.EXACTLY))
        root.layout(0, 0, window.width(), window.height())
        for (id in ids) {
            val view = root.findViewById<View>(id)!!
            // offsetDescendantRectToMyCoords moves the view's own rect into the root's
            // coordinates, so it can be compared with the window.
            val at = Rect(0, 0, view.width, view.height).also { root.offsetDescendantRectToMyCoords(view, it) }
            // The message names the view's resource entry and both rects. A control with an empty
            // rect also fails.
            assertTrue("${activity.resources.getResourceEntryName(id)} at $at in $window", !at.isEmpty && window.contains(at))
        }
    }

    @Test
    fun thePhotoPreviewStaysOpenAndItsSceneIsSetAsTheWallpaper() {
        val binding = runningPreview()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("myPhotoFrag")!!.isVisible)
        assertEquals("myPhotoFrag", ScreenNavigator.currentScreen)
        // The prompt stays hidden because setUp provides a photo.
        assertEquals(View.GONE, binding.pickPhotoPrompt.visibility)
        // Already rated: no rating prompt over the chooser.
        ServerData.rateUsClicked.v = true
        click(binding.previewButtons.actionButton)
        // Setting the photo scene stores 0 in itemIdPref.
        assertEquals(0, settings.itemIdPref.value)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        // The chooser's extra must name LwLauncher as the live wallpaper to offer.
        assertEquals(ComponentName(activity, LwLauncher::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The live wallpaper reloads with the photo.
        waitFor { AppState.getRefreshFlags()[1] }
        // The flag is set back to false once it has been seen.
        AppState.getRefreshFlags()[1] = false
    }

    @Test
    fun theBackButtonLeavesThePreviewForThePhotos() {
        val binding = runningPreview()
        click(binding.header.backButton)
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
        assertNull(activity.supportFragmentManager.findFragmentByTag("myPhotoFrag"))
    }

    @Test
    fun theAdFreeButtonOffersThePurchaseWhilePricesAreLoaded() {
        // The manager is attached and the host idled before the preview opens, so prices are ready
        // when the ad-free button is tapped.
        BillingManager.Companion[activity].attach(activity)
        PicsTestHost.idle()
        val binding = runningPreview()
        click(binding.previewButtons.adFreePreview)
        assertTrue(AppState.popups.last().contentView.findViewById<View>(R.id.unlockPresent) != null)
    }

    @Test
    fun theSnowSettingsReachTheRunningScene() {
        val binding = runningPreview()
        click(binding.previewButtons.snowButton)
        // The snow popup lists five settings, and every one must lie inside the window.
        assertFits(R.id.back, R.id.snowSize, R.id.snowIntensity, R.id.snowVelocity, R.id.snowDirection, R.id.snowOpacity)
        click(popupView(R.id.snowIntensity))
        assertFits(R.id.scrollBar, R.id.sideExit)
        // The slider dragged to its left end.
        click(popupView(R.id.scrollBar), at = 0f)
        // Dragging to the left end brings intensity below 100.
        assertTrue(settings.intensityMyWallPref.value < 100f)
        // The scene takes the change on its next frame.
        waitFor { !AppState.Companion.snowValues()[0] }
        click(popupView(R.id.sideExit))
        click(popupView(R.id.snowDirection))
        assertFits(R.id.exit, R.id.leftDirection, R.id.softLeftDirection, R.id.centerDirection, R.id.softRightDirection, R.id.rightDirection)
        click(popupView(R.id.leftDirection))
        assertEquals(0, settings.snowDirMyWallPref.value)
        waitFor { !AppState.Companion.snowValues()[0] }
        // Both prefs go back to their defaults for the tests that follow.
        settings.intensityMyWallPref.resetToDefault()
        settings.snowDirMyWallPref.resetToDefault()
    }

    @Test
    fun theLightsAndMelodySettingsReachTheRunningScene() {
        val binding = runningPreview()
        click(binding.previewButtons.lightsButton)
        assertFits(R.id.back, R.id.roofLights, R.id.treeLights, R.id.windowLights)
        click(popupView(R.id.roofLights))
        // Tapping roofLights turns layer 0 off. The last line of the test turns it back on.
        assertFalse(settings.roofLayerPref.getValue(0))
        waitFor { !AppState.Companion.roofLightsValues()[0] }
        click(binding.previewButtons.melodyButton)
        assertFits(R.id.exit, R.id.noMelody, R.id.melody1, R.id.melody2, R.id.melody3, R.id.melody4)
        // Draws the other melody options, which gives any unmeasured one its 400×120 layout before
        // melody3 is tapped.
        for (id in listOf(R.id.noMelody, R.id.melody1, R.id.melody2, R.id.melody4)) draw(popupView(id))
        // at = 1 taps 2 px inside the option's right edge. Choosing melody 3 must also turn sound
        // on.
        click(popupView(R.id.melody3), at = 1f)
        assertEquals(3, settings.melodyPref.getValue(0))
        assertTrue(settings.soundPref.value)
        settings.roofLayerPref.setValue(true, 0)
    }

    @Test
    fun aTouchHeldOnTheSceneLeavesItRunning() {
        val binding = runningPreview()
        // The scene is the last child of the preview card.
        val scene = binding.previewCard.getChildAt(binding.previewCard.childCount - 1)
        // Below the scene's width, in its portrait surface.
        val y = scene.height * 0.9f
        // This holds only when the scene is taller than it is wide, as a portrait surface is.
        assertTrue(y > scene.width)
        scene.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, scene.width * 0.5f, y, 0))
        // 25 steps of 20 ms hold the touch for about half a second of real time; the buttons must
        // stay visible at every step.
        repeat(25) {
            Thread.sleep(20)
            PicsTestHost.idle()
            assertEquals(View.VISIBLE, binding.previewButtons.root.visibility)
        }
        // Releasing the touch ends the held gesture.
        scene.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, scene.width * 0.5f, y, 0))
    }

    @Test
    fun aPhotoFileThatIsGoneSendsTheUserBackToThePhotos() {
        // Deleting the listed photo makes opening its card fail: the preview never opens, a toast
        // explains why, and the user is returned to the pictures screen.
        File(activity.filesDir, "photo.png").delete()
        assertNull(openPreview())
        assertEquals("Can't find the photo file! Please pick your photo again.", ShadowToast.getTextOfLatestToast())
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
    }
}
