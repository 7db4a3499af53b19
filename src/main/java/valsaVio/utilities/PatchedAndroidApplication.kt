package valsaVio.utilities

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

/**
 * libGDX's fragment application, the base of the screens that run the wallpaper's scene in the app
 * (the photo preview and the catalogue wallpaper's preview).
 */
open class PatchedAndroidApplication : AndroidFragmentApplication()
