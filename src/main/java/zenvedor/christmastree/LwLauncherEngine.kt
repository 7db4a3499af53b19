package zenvedor.christmastree

import android.view.SurfaceHolder

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService

import zenvedor.christmastree.f.LauncherDriver

/**
 *
 * Class that implements the engine of the live wallpaper
 *
 */
class LwLauncherEngine(private val launcher:LwLauncher):LwLauncher.BaseEngine(launcher) {

    override fun notifyPreviewState() {
        //Notify the driver, together with the preview state
        if (null!= LwLauncher.getListener(launcher))
            // The driver is only activated once the launcher has a listener; isPreview tells it
            // whether the wallpaper runs in preview mode.
            LauncherDriver.activate(LwLauncher.getAppContext(launcher),isPreview)

        super.notifyPreviewState()
    }

    /**
     * A zero height skips every update, so the last valid size is kept, but the base class is
     * still notified.
     */
    override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

        //Protection against zero size
        if (height != 0) {
            //Try to detect orientation change
            val  driver = LauncherDriver
            // The stored driver size is compared with the new one to spot a portrait/landscape
            // switch, so this must run before the new size is saved below.
            if ((driver.height() > driver.width() && width > height)
                || (driver.width() > driver.height() && height > width)) {
                driver.setOrientationChanged(true)
            }

            //Save new dimension settings in the launcher and the driver
            LwLauncher.setSurfaceHeight(launcher, height)
            LwLauncher.setSurfaceWidth(launcher, width)
            driver.setHeight(height)
            driver.setWidth(width)
            LwLauncher.updateSurface(launcher, LwLauncher.getSurfaceState(launcher))
        }

        super.onSurfaceChanged(holder, format, width, height)
    }
}
