package zenvedor.christmastree.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * Draws lines of text of the given size, the block centred vertically on y. Each line is centred
 * on x, or starts at x when isCentered is false.
 */
class LabelDrawable(
    context: Context, private val texts: Array<String>, size: Float, @ColorRes color: Int,
    private val x: Float, private val y: Float,
    isCentered: Boolean = true, isBold: Boolean = false
) {
    private val resources = context.resources
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size
        textAlign = if (isCentered) Paint.Align.CENTER else Paint.Align.LEFT
        typeface = if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        this.color = ResourcesCompat.getColor(resources, color, null)
    }

    fun setColor(@ColorRes color: Int) {
        paint.color = ResourcesCompat.getColor(resources, color, null)
    }

    fun draw(canvas: Canvas) {
        val lineHeight = paint.textSize * 1.2f
        // The baseline that puts a line's middle on y; each further line sits lineHeight lower.
        val firstBaseline = y - (texts.size - 1) * lineHeight * 0.5f - (paint.ascent() + paint.descent()) * 0.5f
        for (i in texts.indices) {
            canvas.drawText(texts[i], x, firstBaseline + i * lineHeight, paint)
        }
    }
}
