package zenvedor.christmastree.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import kotlin.math.hypot

/**
 * A circle of the given colour that grows from its centre, clipped to the area's rounded rect,
 * until it covers the area. The area is kept, not copied.
 */
class RippleEffect(context: Context, private val area: RectF, @ColorRes color: Int, private val rx: Float, private val ry: Float) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = ResourcesCompat.getColor(context.resources, color, null)
    }
    private val clip = Path()
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var running = false

    fun setCenter(x: Float, y: Float) {
        centerX = x
        centerY = y
    }

    /** Starting (or stopping) sets the circle back to nothing. */
    fun setRunning(run: Boolean) {
        running = run
        radius = 0f
    }

    fun isRunning() = running

    fun setAnimating(run: Boolean) = setRunning(run)

    fun isAnimating() = isRunning()

    /**
     * Draws one frame while running and asks the owner for the next. The circle grows by a twelfth
     * of the area's diagonal each frame; on the frame it covers the area the ripple stops, draws
     * nothing, and onEnd runs.
     */
    fun draw(canvas: Canvas, owner: View, onEnd: () -> Unit) {
        if (!running) return
        val maxRadius = hypot(area.width(), area.height())
        radius += maxRadius / 12f
        if (radius >= maxRadius) {
            setRunning(false)
            onEnd()
            owner.invalidate()
            return
        }
        clip.reset()
        clip.addRoundRect(area, rx, ry, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawCircle(centerX, centerY, radius, paint)
        canvas.restore()
        owner.invalidate()
    }
}
