package app.ui.styleable

import android.content.Context
import app.billing.AppPrefs
import app.billing.AppState
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import graphics.Elaborator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Arrays

@RunWith(RobolectricTestRunner::class)
class WallpaperLauncherTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var app: HeadlessApplication
    private lateinit var settings: AppPrefs

    @Before
    fun setUp() {
        app = testing.Headless.start(context)
        // The prefs object is one for the whole run: the layers another test turned off go on again.
        settings = AppPrefs.Companion.get(context)
        settings.roofLayerPref.setValue(true, 0)
        settings.windowsLayerPref.setValue(true, 0)
        settings.chosenPhotoPref.value = "photo.png"
        Pixmap(8, 6, Pixmap.Format.RGBA8888).apply {
            setColor(0.2f, 0.4f, 0.8f, 1f)
            fill()
            PixmapIO.writePNG(Gdx.files.absolute(File(context.filesDir, "photo.png").path), this)
            dispose()
        }
    }

    @After
    fun tearDown() {
        app.exit()
    }

    /** The in-app preview's scene of the photo wallpaper, built as PreviewFragment builds it. */
    private fun previewScene(width: Int, height: Int): WallpaperLauncher {
        val launcher = WallpaperLauncher(context, 2)
        launcher.prepare(0, null, 2, width, height)
        val elaborator = Elaborator(context, launcher.getDataEnsemble()!!, 2, height >= width) {}
        var ready = false
        launcher.attach(elaborator, 0, width, height, { ready = true }) {}
        assertTrue(ready)
        return launcher
    }

    /** Draws frames, naming the atlas region (or the photo) of every sprite drawn. */
    private class Probe : SpriteBatch() {
        val atlas = TextureAtlas(Gdx.files.internal("0/pack.atlas"))
        val drawn = ArrayList<String>()

        override fun draw(texture: Texture, spriteVertices: FloatArray, offset: Int, count: Int) {
            val u = spriteVertices[offset + 3]
            val v = spriteVertices[offset + 4]
            drawn += atlas.regions.firstOrNull { it.u == u && it.v2 == v }?.name
                ?: if (texture.width == 256) "?" else "photo"
            super.draw(texture, spriteVertices, offset, count)
        }

        fun frame(launcher: WallpaperLauncher): List<String> {
            drawn.clear()
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            begin()
            launcher.draw(this, 0f)
            end()
            return ArrayList(drawn)
        }
    }

    @Test
    fun sceneBuildsFromTheShippedDataAndEveryEffectDraws() {
        val probe = Probe()
        // Portrait reads p_inst.txt (snow in the whole screen), landscape l_inst.txt (round snow).
        for ((width, height) in listOf(1080 to 1920, 1920 to 1080)) {
            val launcher = previewScene(width, height)
            val seen = HashSet<String>()
            repeat(200) { seen += probe.frame(launcher) }
            for (name in listOf("photo", "house", "tree", "snow0", "lights", "backLight", "roofSpark",
                    "treeSpark", "star", "smoke", "bullet", "flash", "f")) {
                assertTrue("$name in ${width}x$height", name in seen)
            }
            assertFalse("?" in seen)
            launcher.release()
        }
    }

    @Test
    fun settingsChangesReachTheEffects() {
        val probe = Probe()
        val launcher = previewScene(1080, 1920)
        probe.frame(launcher)
        // As the settings screen writes them: snow intensity 100, the roof and windows layers off.
        settings.intensityMyWallPref.value = 100f
        Arrays.fill(AppState.Companion.snowValues(), true)
        settings.roofLayerPref.setValue(false, 0)
        Arrays.fill(AppState.Companion.roofLightsValues(), true)
        settings.windowsLayerPref.setValue(false, 0)
        Arrays.fill(AppState.Companion.windowLightsValues(), true)

        val drawn = probe.frame(launcher)
        // 100 flakes split 50, 36, 12 and 1 over the four depth layers.
        assertEquals(99, drawn.count { it.startsWith("snow") })
        assertFalse("lights" in drawn || "roofSpark" in drawn || "backLight" in drawn)
        assertTrue("treeSpark" in drawn)
        assertFalse(AppState.Companion.snowValues()[0] || AppState.Companion.roofLightsValues()[0] || AppState.Companion.backLightsRebuildFlags[0])
        launcher.release()
    }

    @Test
    fun theLiveWallpaperDrawsADownloadedCatalogueWallpaper() {
        // Started alone, as after a reboot: no screen of the app has run in this test's process,
        // so nothing has started ServerData (PicsTestHost.server() would).
        val server = stubs.server.StubServer(0).start()
        System.setProperty("server.url", server.url())
        settings.itemIdPref.value = 2001
        val service = org.robolectric.Robolectric.buildService(zenvedor.christmastree.LwLauncher::class.java).create().get()
        (service.onCreateEngine() as zenvedor.christmastree.LwLauncherEngine)
            .onSurfaceChanged(null, android.graphics.PixelFormat.RGBA_8888, 1080, 1920)
        // The service's renderer, which libGDX would make with its GL view.
        val listener = Class.forName("zenvedor.christmastree.LwLauncher\$Renderer").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(service) as com.badlogic.gdx.ApplicationListener
        var error: Throwable? = null
        // The renderer waits for the download, which the main thread runs.
        val frame = Thread {
            try {
                listener.create()
                listener.render()
            } catch (e: Throwable) {
                error = e
            }
        }
        frame.start()
        while (frame.isAlive) ui.pics.PicsTestHost.idle()
        server.stop()
        assertEquals(null, error)
        assertTrue(File(context.filesDir, "lw/mfiles/p_inst.txt").readText().contains("\"id\": 2001"))
    }
}
