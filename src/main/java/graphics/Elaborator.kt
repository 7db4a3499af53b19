package graphics

import android.content.Context
import android.graphics.BitmapFactory
import app.billing.AppPrefs
import com.badlogic.gdx.graphics.Pixmap
import zenvedor.christmastree.decoders.DataEnsemble
import java.io.File

/**
 * Gets the user's photo ready for the scene away from the render thread: the chosen photo file is
 * decoded at 1/sampleRate of its size into a Pixmap, which WallpaperLauncher.attach turns into a
 * texture on the render thread. onFail runs when the photo cannot be read.
 */
class Elaborator(context: Context, data: DataEnsemble, sampleRate: Int, portrait: Boolean, onFail: () -> Unit) {
    var photo: Pixmap? = null
        private set

    init {
        val file = File(context.filesDir, AppPrefs.Companion.get(context).chosenPhotoPref.value)
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleRate })
        if (bitmap == null) {
            onFail()
        } else {
            // ARGB_8888 pixels are stored as RGBA bytes, the Pixmap's own layout.
            photo = Pixmap(bitmap.width, bitmap.height, Pixmap.Format.RGBA8888).also {
                bitmap.copyPixelsToBuffer(it.pixels)
                it.pixels.rewind()
            }
            bitmap.recycle()
        }
    }

    fun isReady(): Boolean = photo != null

    fun release() {
        photo?.dispose()
        photo = null
    }
}
