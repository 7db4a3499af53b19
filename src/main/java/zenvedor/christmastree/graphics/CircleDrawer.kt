package zenvedor.christmastree.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import androidx.core.content.res.ResourcesCompat
import kotlin.math.hypot

/**
 * The round knob of the switches and the slider. It is drawn in its own copy of source, filled
 * top to bottom through colors (colour resources), and while animating it moves towards target,
 * which is kept by reference so callers aim it through destination(). When highlighted, the shadow
 * art read from the assets at shadowPath is drawn under it, in the oval that shadowRect gives as
 * fractions of the knob's box: centre x, centre y, radius x, radius y.
 */
class CircleDrawer(
    owner: View, source: RectF, private val target: RectF, colors: IntArray,
    shadowPath: String, private val shadowRect: FloatArray
) {
    private val resources = owner.resources
    private val circle = RectF(source)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val shadowOval = RectF()
    private val shadow: Bitmap? =
        if (shadowPath.isNotEmpty()) owner.context.assets.open(shadowPath).use { BitmapFactory.decodeStream(it) } else null
    private var colorValues = IntArray(0)
    private var animating = false
    private var highlighted = false

    init {
        setColors(colors)
    }

    fun destination() = target

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    fun isAnimating() = animating

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun setShadowVisible(visible: Boolean) = setHighlighted(visible)

    fun setColors(colors: IntArray) {
        colorValues = IntArray(colors.size) { ResourcesCompat.getColor(resources, colors[it], null) }
    }

    fun setCenterX(x: Float) {
        circle.offset(x - circle.centerX(), 0f)
    }

    /**
     * While animating, moves the knob a quarter of its width towards target and asks the owner
     * for the next frame. On the frame it arrives it stops and onUpdate runs.
     */
    fun update(owner: View, onUpdate: () -> Unit) {
        if (!animating) return
        val dx = target.centerX() - circle.centerX()
        val dy = target.centerY() - circle.centerY()
        val distance = hypot(dx, dy)
        val step = circle.width() * 0.25f
        if (distance <= step) {
            circle.set(target)
            animating = false
            onUpdate()
        } else {
            circle.offset(dx / distance * step, dy / distance * step)
        }
        owner.invalidate()
    }

    fun draw(canvas: Canvas) {
        if (highlighted && shadow != null) {
            val w = circle.width()
            val h = circle.height()
            val cx = circle.left + w * shadowRect[0]
            val cy = circle.top + h * shadowRect[1]
            shadowOval.set(cx - w * shadowRect[2], cy - h * shadowRect[3], cx + w * shadowRect[2], cy + h * shadowRect[3])
            canvas.drawBitmap(shadow, null, shadowOval, shadowPaint)
        }
        paint.shader = LinearGradient(0f, circle.top, 0f, circle.bottom, colorValues, null, Shader.TileMode.CLAMP)
        canvas.drawOval(circle, paint)
    }
}
