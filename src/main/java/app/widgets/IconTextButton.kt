package app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.LabelDrawable

/**
 * A row of the share popup: an icon and a label. Sizes are fractions of the view height; with
 * alignLeft the label follows the icon, otherwise it is centred in the view.
 */
class IconTextButton @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(c, attrs, defStyle) {

    private var alignLeft = false
    @DrawableRes
    private var iconRes = 0
    private var label = ""
    private var iconSize = 1f
    private var labelSize = 0.34f
    @ColorRes
    private var labelColor = R.color.layoutText
    private var leftMargin = 0

    fun setAlignLeft(alignLeft: Boolean) {
        this.alignLeft = alignLeft
        invalidate()
    }

    fun setIconRes(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
        invalidate()
    }

    fun setText(text: String) {
        label = text
        invalidate()
    }

    fun setSizeIcon(size: Float) {
        iconSize = size
        invalidate()
    }

    fun setTextSize(size: Float) {
        labelSize = size
        invalidate()
    }

    fun setTextColor(@ColorRes color: Int) {
        labelColor = color
        invalidate()
    }

    fun setLeftMargin(margin: Int) {
        leftMargin = margin
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        // The icon is a square of iconSize times the height, centred vertically at leftMargin.
        val side = h * iconSize
        if (iconRes != 0) {
            ContextCompat.getDrawable(context, iconRes)?.apply {
                setBounds(leftMargin, ((h - side) / 2).toInt(), (leftMargin + side).toInt(), ((h + side) / 2).toInt())
                draw(canvas)
            }
        }
        val x = if (alignLeft) leftMargin + side + h * 0.25f else width * 0.5f
        LabelDrawable(context, arrayOf(label), h * labelSize, labelColor, x, h * 0.5f, isCentered = !alignLeft).draw(canvas)
    }
}
