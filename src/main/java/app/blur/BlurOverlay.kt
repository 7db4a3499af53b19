/*
 * Shows a blurred, semi-transparent copy of whatever is painted onto an offscreen bitmap. A caller
 * paints through getCanvas, then calls startBlur with the target rectangle. A background thread
 * blurs the bitmap, stores the rectangle and asks the view to redraw on the UI thread, which needs
 * the view's context to be an Activity. draw paints only after that thread sets ready.
 */
package app.blur

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import blur.BitmapBlurrer

class BlurOverlay(private val view: View, alpha: Float, width: Int, height: Int) {
    // Written last by the blur thread, so a draw that reads it true sees the finished blur.
    @Volatile
    private var ready = false

    private var source: Bitmap? = null
    private var canvas: Canvas? = null
    private var blurred: Bitmap? = null

    private val bounds = Rect()
    private val destRect = RectF()

    private val paint = Paint().apply {
        this.isAntiAlias = true
        this.isFilterBitmap = true
        this.isDither = true
        // alpha runs from 0 to 1 and is scaled to 0–255; 0.5 gives 127.
        this.alpha = (alpha * 255f).toInt()
    }

    init {
        source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(source!!)
    }

    private fun prepareBlur(dest: RectF) {

        val blurer = BitmapBlurrer(6.7f, 1)
        blurred = blurer.blur(view.context, source!!, true)
        if (blurred == null)
            return

        bounds.set(0, 0, blurred!!.width, blurred!!.height)
        destRect.set(dest)
        ready = true
        (view.context as Activity).runOnUiThread { invalidateView() }
    }

    private fun invalidateView() {
        view.invalidate()
    }

    fun draw(c: Canvas) {
        if (!ready || blurred == null) {
            return
        }

        c.drawBitmap(blurred!!, bounds, destRect, paint)
    }

    fun startBlur(dest: RectF) {
        ready = false
        // Clearing ready first makes draw skip the old blur until the new one is finished.
        Thread { prepareBlur(dest) }.start()
    }

    fun getCanvas(): Canvas {
        return canvas!!
    }
}
