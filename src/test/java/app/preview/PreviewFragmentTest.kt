package app.preview

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import valsaVio.activities.Begin
import valsaVio.server.ServerData
import zenvedor.christmastree.LwLauncher
import zenvedor.christmastree.R
import zenvedor.christmastree.databinding.ScreenShowPreviewBinding
import java.io.File
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/**
 * The photo preview ("myPhotoFrag") in the activity. libGDX's Android view cannot be made here, so
 * every opening takes the crash path (its process exit is stopped); the preview's render states
 * then run on libGDX's headless backend with a GL stand-in, as in WallpaperLauncherTest.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewFragmentTest {
    private val activity = ui.pics.PicsTestHost.activity()
    private val settings = AppPrefs.Companion.get(activity)
    private lateinit var app: HeadlessApplication

    @Before
    fun setUp() {
        app = HeadlessApplication(object : ApplicationAdapter() {})
        settings.chosenPhotoPref.value = "photo.png"
        Pixmap(8, 6, Pixmap.Format.RGBA8888).apply {
            setColor(0.2f, 0.4f, 0.8f, 1f)
            fill()
            PixmapIO.writePNG(Gdx.files.absolute(File(activity.filesDir, "photo.png").path), this)
            dispose()
        }
        ui.pics.PicsTestHost.serverData()
        ScreenNavigator.showScreen(activity, "picsScreenFrag", "")
        idle()
    }

    @After
    fun tearDown() {
        app.exit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the preview from the photos screen, as a photo's card does. */
    private fun openPreview(): PreviewFragment {
        ScreenNavigator.showScreen(activity, "myPhotoFrag", "picsScreenFrag")
        try {
            idle()
        } catch (e: SecurityException) {
        }
        // The headless stand-in of the renderer's surface, 1080 x 1920.
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
            when {
                method.name == "glGetShaderiv" || method.name == "glGetProgramiv" -> {
                    (args[2] as IntBuffer).put(0, 1)
                    null
                }
                method.returnType == Int::class.javaPrimitiveType -> if (method.name == "glGetError") 0 else 1
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == String::class.java -> ""
                else -> null
            }
        } as GL20
        Gdx.gl20 = Gdx.gl
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 1080
            override fun getHeight() = 1920
            override fun getDeltaTime() = 1f / 60f
        }
        Gdx.files = DefaultAndroidFiles(activity.assets, activity as ContextWrapper, false)
        return activity.supportFragmentManager.findFragmentByTag("myPhotoFrag") as PreviewFragment
    }

    /** Renders frames until done() holds: the scene is got ready off the render thread. */
    private fun renderUntil(renderer: PreviewFragment.LiveWallRenderer, done: () -> Boolean) {
        repeat(300) {
            renderer.render()
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("not reached")
    }

    /** A tap at the bottom of the view, at a share of its width, then frames until its animation ends. */
    private fun click(view: View, at: Float = 0.5f) {
        val canvas = draw(view)
        val x = (view.width * at).coerceIn(2f, view.width - 2f)
        val y = view.height - 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        repeat(30) { view.draw(canvas) }
        idle()
    }

    private fun draw(view: View): Canvas {
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 400, 120)
        }
        return Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
    }

    private fun popupView(id: Int) = AppState.popups.last().contentView.findViewById<View>(id)!!

    private fun runningPreview(): Pair<ScreenShowPreviewBinding, PreviewFragment.LiveWallRenderer> {
        val preview = openPreview()
        val binding = ScreenShowPreviewBinding.bind(preview.requireView())
        val renderer = preview.LiveWallRenderer()
        renderUntil(renderer) { binding.previewButtons.root.visibility == View.VISIBLE }
        // The loading animation goes on the next frame, and the scene runs.
        renderer.render()
        return binding to renderer
    }

    @Test
    fun aFailingNativeLibraryRestartsTheAppOnItsCrashPath() {
        val exits = Integer.getInteger("testing.exits", 0)
        openPreview()
        assertEquals(exits + 1, Integer.getInteger("testing.exits"))
        assertTrue(settings.restartedAfterCrashPref.value)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(Begin::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }

    @Test
    fun thePhotoSceneRunsAndIsSetAsTheWallpaper() {
        val (binding, renderer) = runningPreview()
        assertEquals(View.VISIBLE, binding.previewButtons.actionButton.visibility)
        assertEquals(View.GONE, binding.pickPhotoPrompt.visibility)
        shadowOf(activity).nextStartedActivity
        // Already rated: no rating prompt over the chooser.
        ServerData.rateUsClicked.v = true
        click(binding.previewButtons.actionButton)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(activity, LwLauncher::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        renderer.render()
        // The live wallpaper reloads with the photo.
        assertTrue(AppState.getRefreshFlags()[1])
        AppState.getRefreshFlags()[1] = false
    }

    @Test
    fun theAdFreeButtonOffersThePurchaseWhilePricesAreLoaded() {
        BillingManager.Companion[activity].attach(activity)
        idle()
        val (binding, _) = runningPreview()
        click(binding.previewButtons.adFreePreview)
        assertTrue(AppState.popups.last().contentView.findViewById<View>(R.id.unlockPresent) != null)
    }

    @Test
    fun theSnowSettingsReachTheRunningScene() {
        val (binding, renderer) = runningPreview()
        click(binding.previewButtons.snowButton)
        click(popupView(R.id.snowIntensity))
        // The slider dragged to its left end.
        click(popupView(R.id.scrollBar), at = 0f)
        assertTrue(settings.intensityMyWallPref.value < 100f)
        assertTrue(AppState.Companion.snowValues()[0])
        renderer.render()
        assertFalse(AppState.Companion.snowValues()[0])
        click(popupView(R.id.sideExit))
        click(popupView(R.id.snowDirection))
        click(popupView(R.id.leftDirection))
        assertEquals(0, settings.snowDirMyWallPref.value)
        renderer.render()
        assertFalse(AppState.Companion.snowValues()[0])
        AppState.Companion.clear()
        settings.intensityMyWallPref.resetToDefault()
        settings.snowDirMyWallPref.resetToDefault()
    }

    @Test
    fun theLightsAndMelodySettingsReachTheRunningScene() {
        val (binding, renderer) = runningPreview()
        click(binding.previewButtons.lightsButton)
        click(popupView(R.id.roofLights))
        assertFalse(settings.roofLayerPref.getValue(0))
        assertTrue(AppState.Companion.light1Values()[0])
        renderer.render()
        assertFalse(AppState.Companion.light1Values()[0])
        AppState.Companion.clear()
        click(binding.previewButtons.melodyButton)
        for (id in listOf(R.id.noMelody, R.id.melody1, R.id.melody2, R.id.melody4)) draw(popupView(id))
        click(popupView(R.id.melody3), at = 1f)
        assertEquals(3, settings.melodyPref.getValue(0))
        assertTrue(settings.soundPref.value)
        AppState.Companion.clear()
        settings.roofLayerPref.setValue(true, 0)
    }

    // The way back to the photos is a screen switch, which here would open the preview again.
    @Test
    fun aPhotoFileThatIsGoneSendsTheUserBackToThePhotos() {
        File(activity.filesDir, "photo.png").delete()
        val renderer = openPreview().LiveWallRenderer()
        assertEquals("Can't find the photo file! Please pick your photo again.", ShadowToast.getTextOfLatestToast())
        repeat(3) { renderer.render() }
        assertFalse(AppState.isBusy())
    }

    @Test
    fun aCancelledCropWithoutAPhotoShowsThePickPrompt() {
        val (binding, renderer) = runningPreview()
        binding.pickPhotoPrompt.performClick()
        assertEquals(1, AppState.getCropResult())
        // The photo is gone when the cropper answers "cancelled".
        File(activity.filesDir, "photo.png").delete()
        renderer.javaClass.enclosingClass.getDeclaredField("photoFound").apply { isAccessible = true }
            .setBoolean(activity.supportFragmentManager.findFragmentByTag("myPhotoFrag"), false)
        AppState.setCropResult(0)
        renderer.render()
        assertEquals(View.VISIBLE, binding.pickPhotoPrompt.visibility)
        assertEquals(View.INVISIBLE, binding.previewButtons.root.visibility)
    }
}
