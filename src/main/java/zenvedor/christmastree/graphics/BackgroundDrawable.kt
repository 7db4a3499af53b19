package zenvedor.christmastree.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.content.res.ResourcesCompat

/**
 * Fills a rect with a gradient through the given colour resources, top to bottom, or left to right
 * when horizontalGradient is set.
 */
class BackgroundDrawable(context: Context, private val rect: RectF, colors: IntArray, private val horizontalGradient: Boolean, private val cornerRadius: Float = 0f) {
    private val resources = context.resources
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var colorValues = IntArray(0)
    // The rect the shader was built for; the gradient is rebuilt when the rect has changed.
    private val shaderRect = RectF()

    init {
        setColors(colors)
    }

    fun getRect() = rect

    fun setColors(colors: IntArray) {
        colorValues = IntArray(colors.size) { ResourcesCompat.getColor(resources, colors[it], null) }
        shaderRect.setEmpty()
    }

    fun draw(canvas: Canvas) {
        if (shaderRect != rect) {
            shaderRect.set(rect)
            paint.shader = LinearGradient(
                rect.left, rect.top,
                if (horizontalGradient) rect.right else rect.left,
                if (horizontalGradient) rect.top else rect.bottom,
                colorValues, null, Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
}
