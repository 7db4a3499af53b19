package valsaVio.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout whose children are clipped to a rounded rect, inset on every side by margin
 * times the width, so the layout's own background shows as a thin frame around them.
 */
class CardConstraintLayout @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(c, attrs, defStyle) {

    private var cornerRadius = 0f
    private var margin = 0f
    private val clipRect = RectF()
    private val clipPath = Path()

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    fun setMargin(margin: Float) {
        this.margin = margin
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipRect.inset(margin * width, margin * width)
        clipPath.reset()
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
