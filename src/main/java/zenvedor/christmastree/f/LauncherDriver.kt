package zenvedor.christmastree.f

import android.content.Context

/**
 * What the live wallpaper's engine tells its renderer: the surface size, whether the last size
 * change turned the screen between portrait and landscape, and the preview state the engine was
 * activated with (the system's preview, or the wallpaper set).
 */
object LauncherDriver {
    @Volatile
    private var surfaceWidth = 0
    @Volatile
    private var surfaceHeight = 0
    @Volatile
    private var orientationChanged = false
    @Volatile
    private var preview = false

    fun activate(context: Context, isPreview: Boolean) {
        preview = isPreview
    }

    fun isPreview(): Boolean = preview

    fun width(): Int = surfaceWidth

    fun height(): Int = surfaceHeight

    fun setWidth(width: Int) {
        surfaceWidth = width
    }

    fun setHeight(height: Int) {
        surfaceHeight = height
    }

    fun setOrientationChanged(changed: Boolean) {
        orientationChanged = changed
    }

    fun hasOrientationChanged(): Boolean = orientationChanged
}
