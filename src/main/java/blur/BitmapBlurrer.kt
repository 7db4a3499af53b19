package blur

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Box blur of a bitmap. The bitmap is first scaled down by sampling (4 gives a quarter of the
 * width and height), then every pixel takes the mean of the pixels within radius of it, in one
 * horizontal and one vertical pass. keepSize scales the result back to the source's size.
 */
class BitmapBlurrer(private val radius: Float, private val sampling: Int) {

    @Suppress("UNUSED_PARAMETER")
    fun blur(context: Context, source: Bitmap, keepSize: Boolean = false): Bitmap {
        val w = max(1, source.width / sampling)
        val h = max(1, source.height / sampling)
        val pixels = IntArray(w * h)
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h)
        val passed = IntArray(w * h)
        // Rows first, then columns.
        pass(pixels, passed, h, w) { line, i -> line * w + i }
        pass(passed, pixels, w, h) { line, i -> i * w + line }
        val blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        return if (keepSize) Bitmap.createScaledBitmap(blurred, source.width, source.height, true) else blurred
    }

    /**
     * Averages each channel over a window of 2r + 1 pixels that slides along every line; pixels
     * past a line's ends repeat its end pixel.
     */
    private inline fun pass(src: IntArray, dst: IntArray, lines: Int, length: Int, at: (Int, Int) -> Int) {
        val r = radius.roundToInt()
        val n = 2 * r + 1
        for (line in 0 until lines) {
            var a = 0
            var red = 0
            var green = 0
            var blue = 0
            for (k in -r..r) {
                val p = src[at(line, k.coerceIn(0, length - 1))]
                a += p ushr 24
                red += p shr 16 and 0xFF
                green += p shr 8 and 0xFF
                blue += p and 0xFF
            }
            for (i in 0 until length) {
                dst[at(line, i)] = (a / n shl 24) or (red / n shl 16) or (green / n shl 8) or (blue / n)
                val leaving = src[at(line, (i - r).coerceIn(0, length - 1))]
                val entering = src[at(line, (i + r + 1).coerceIn(0, length - 1))]
                a += (entering ushr 24) - (leaving ushr 24)
                red += (entering shr 16 and 0xFF) - (leaving shr 16 and 0xFF)
                green += (entering shr 8 and 0xFF) - (leaving shr 8 and 0xFF)
                blue += (entering and 0xFF) - (leaving and 0xFF)
            }
        }
    }
}
