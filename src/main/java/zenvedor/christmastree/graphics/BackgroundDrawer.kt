package zenvedor.christmastree.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * Fills a rect in one colour, square or with rounded corners. The rect is kept, not copied, so
 * changes made through rect() move what is drawn.
 */
class BackgroundDrawer(context: Context, private val rect: RectF, @ColorRes color: Int, private var cornerRadius: Float = 0f) {
    private val resources = context.resources
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = ResourcesCompat.getColor(resources, color, null)
    }

    fun rect() = rect

    fun bounds() = rect

    fun draw(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }

    fun drawRounded(canvas: Canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    fun setRight(right: Float) {
        rect.right = right
    }

    /** From now on only the outline is drawn, this wide. */
    fun setStrokeWidth(width: Float) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    /** Takes a colour value, not a resource. */
    fun setColor(color: Int) {
        paint.color = color
    }

    fun setColorResource(@ColorRes color: Int) {
        paint.color = ResourcesCompat.getColor(resources, color, null)
    }
}
