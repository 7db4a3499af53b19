package zenvedor.christmastree.activities

import android.app.Activity
import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.View
import app.billing.AppPrefs
import app.billing.AppState
import app.ui.styleable.WallpaperLauncher
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.Drawn.frames
import testing.Drawn.sized
import testing.Drawn.tap
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Arrays

/**
 * The wallpaper's settings screen, opened as the system opens it, and each of its controls
 * driven by a tap: what it writes is what the wallpaper's scene and music then read.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs.Companion.get(context)

    /** Opens the settings activity the wallpaper declares, for wallpaper id (0: the photo one). */
    private fun open(id: Int): Settings {
        prefs.itemIdPref.value = id
        val service = context.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA
        ).single()
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(WallpaperInfo(context, service).settingsActivity) as Class<Activity>
        return Robolectric.buildActivity(activity).setup().get() as Settings
    }


    @Test
    fun opensAsTheWallpapersSettingsAndATitleOpensItsSection() {
        val binding = open(0).binding
        // The photo wallpaper's settings have no lights card.
        assertEquals(View.GONE, binding.lightsOptionsLayout.root.visibility)
        binding.snowOptionsLayout.optionsText.performClick()
        assertEquals(View.VISIBLE, binding.snowOptionsLayout.hideable.visibility)
    }

    @Test
    fun aSnowSliderRebuildsTheLiveWallpapersSnow() {
        // The live wallpaper's scene of the photo wallpaper, on libGDX's headless backend.
        val app = testing.Headless.start(context)
        prefs.intensityMyWallPref.value = 900f
        val scene = WallpaperLauncher(context, 1, true)
        scene.prepare(0, null, 1, 1080, 1920)
        scene.attach(null, 0, 1080, 1920, {}) {}
        // Counts the flakes of one frame.
        val snow = TextureAtlas(Gdx.files.internal("0/pack.atlas")).regions.filter { it.name.startsWith("snow") }
        var flakes = 0
        val batch = object : SpriteBatch() {
            override fun draw(texture: Texture, vertices: FloatArray, offset: Int, count: Int) {
                if (snow.any { it.u == vertices[offset + 3] && it.v2 == vertices[offset + 4] }) flakes++
            }
        }
        val frame = { flakes = 0; batch.begin(); scene.draw(batch, 0f); batch.end(); flakes }
        val before = frame()

        // The intensity slider dragged to its left end: the fewest flakes.
        val bar = sized(open(0).binding.snowOptionsLayout.intensityBar)
        // A tap half way along the bar, which sits within its margins, stores the middle of 70..900.
        tap(bar, 200f, 70f)
        assertEquals(485f, prefs.intensityMyWallPref.value, 0.5f)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 70f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0f, 70f, 0))
        assertEquals(70f, prefs.intensityMyWallPref.value, 0f)
        assertTrue(AppState.Companion.snowValues()[1])

        val after = frame()
        assertTrue("$after flakes after, $before before", after in 1 until before / 10)
        assertFalse(AppState.Companion.snowValues()[1])
        scene.release()
        app.exit()
    }

    @Test
    fun aSnowDirectionButtonStoresItsDirectionForTheScene() {
        prefs.snowDirMyWallPref.value = 3
        Arrays.fill(AppState.Companion.snowValues(), false)
        val left = sized(open(0).binding.snowOptionsLayout.direction.leftDirection, 100, 100)
        tap(left, 50f, 50f)
        frames(left)
        assertEquals(0, prefs.snowDirMyWallPref.value)
        assertTrue(AppState.Companion.snowValues()[1])
    }

    @Test
    fun aLightsLayerTurnsOffForTheChosenWallpaper() {
        prefs.roofLayerPref.setValue(true, 5)
        Arrays.fill(AppState.Companion.roofLightsValues(), false)
        val roof = sized(open(5).binding.lightsOptionsLayout.roofLayer)
        tap(roof, 380f, 50f)
        assertFalse(prefs.roofLayerPref.getValue(5))
        assertTrue(AppState.Companion.roofLightsValues()[1])
    }

    @Test
    fun aMelodyButtonStoresTheMelodyAndAsksTheMusicToReload() {
        prefs.soundPref.value = false
        prefs.melodyPref.setValue(1, 0)
        AppState.musicResetRequested = false
        // The five buttons share one section, so all of them are laid out when one is tapped.
        val sound = open(0).binding.soundOptionsLayout
        listOf(sound.noMelody, sound.melody1, sound.melody2, sound.melody3, sound.melody4).forEach { sized(it) }
        tap(sound.melody3, 380f, 50f)
        // What MusicPlayer reads: the melody of the wallpaper, sound on, and the request to reload.
        assertEquals(3, prefs.melodyPref.getValue(0))
        assertTrue(prefs.soundPref.value)
        assertTrue(AppState.musicResetRequested)
    }

    @Test
    fun resetPutsTheChosenWallpapersSettingsBackToTheirDefaults() {
        prefs.snowSizePref.setValue(1.3f, 6)
        prefs.snowDirPref.setValue(0, 6)
        prefs.treeLayerPref.setValue(false, 6)
        val settings = open(6)
        val size = sized(settings.binding.snowOptionsLayout.sizeBar)
        val reset = sized(settings.binding.resetSettings, 100, 100)
        tap(reset, 50f, 50f)
        frames(reset)
        // A tap on the size slider's label, above its bar, before the slider has redrawn.
        tap(size, 200f, 10f)
        assertEquals(1.0f, prefs.snowSizePref.getValue(6), 0f)
        assertEquals(3, prefs.snowDirPref.getValue(6))
        assertTrue(prefs.treeLayerPref.getValue(6))
        assertTrue(AppState.Companion.snowValues()[1] && AppState.Companion.treeLightsValues()[1])
    }
}
