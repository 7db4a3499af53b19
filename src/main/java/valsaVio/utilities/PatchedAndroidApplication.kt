package valsaVio.utilities

import android.view.View
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.utils.SharedLibraryLoadRuntimeException

/**
 * libGDX's fragment application, the base of the screens that run the wallpaper's scene in the app
 * (the photo preview and the catalogue wallpaper's preview). A native library that fails to link
 * while the view is made (libGDX's own or the system's EGL, also when its classes failed before) is
 * reported as libGDX reports a library it cannot load, so the screens' one recovery path takes both.
 */
open class PatchedAndroidApplication : AndroidFragmentApplication() {
    override fun initializeForView(listener: ApplicationListener, config: AndroidApplicationConfiguration): View =
        try {
            super.initializeForView(listener, config)
        } catch (e: LinkageError) {
            throw SharedLibraryLoadRuntimeException(e)
        }
}
