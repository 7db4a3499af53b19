/*
 * Finds the one wallpaper service in the manifest and checks that its declared settings activity
 * is Settings. It then checks that the service's engine is an LwLauncherEngine and that surface
 * sizes reach LauncherDriver.
 */
package zenvedor.christmastree

import android.app.Service
import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.service.wallpaper.WallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zenvedor.christmastree.f.LauncherDriver

@RunWith(RobolectricTestRunner::class)
class LwLauncherTest {

    @Test
    fun theManifestsWallpaperServiceGivesItsEngineTheSurface() {
        val context = RuntimeEnvironment.getApplication()
        // single() fails the test unless exactly one service answers the wallpaper intent.
        val found = context.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA
        ).single()
        assertEquals("zenvedor.christmastree.activities.Settings", WallpaperInfo(context, found).settingsActivity)

        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(found.serviceInfo.name) as Class<Service>).create().get()
        val engine = (service as WallpaperService).onCreateEngine()
        assertTrue(engine is LwLauncherEngine)

        engine as LwLauncherEngine
        // The flag is cleared first, so the later assertions see only what these surface calls
        // set.
        LauncherDriver.setOrientationChanged(false)
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920)
        // The test expects neither the first 1080 x 1920 size nor a zero height to set the flag.
        // Only the swap to 1920 x 1080 sets it and updates the width and height.
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 0)
        assertFalse(LauncherDriver.hasOrientationChanged())
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080)
        assertTrue(LauncherDriver.hasOrientationChanged())
        assertEquals(1920, LauncherDriver.width())
        assertEquals(1080, LauncherDriver.height())
    }
}
