/*
 * Holds an icon view and a label side by side. The setters only store values or pass them to the
 * child views. onMeasure turns the stored fractions into pixel sizes each time the row is
 * measured, before LinearLayout measures the children.
 */
package app.widgets

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * A row of an icon and its text, as the share popup lists the apps. The icon's side and the text's
 * size are fractions of the row's height.
 */
class IconTextButton(context: Context) : LinearLayout(context) {
    private val icon = AppCompatImageView(context)
    private val label = AppCompatTextView(context)
    /**
     * Icon side per pixel of row height: 1 makes a square icon as tall as the row.
     */
    private var sizeIcon = 1f
    /**
     * Text size in pixels per pixel of row height: a 100 px tall row gets 30 px text.
     */
    private var textSize = 0.3f

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(icon)
        addView(label)
    }

    fun setAlignLeft(left: Boolean) {
        gravity = if (left) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
    }

    fun setIconRes(@DrawableRes res: Int) = icon.setImageResource(res)

    fun setText(text: String) {
        label.text = text
    }

    /**
     * Stored only, with no relayout requested, so it shows at the next measure pass.
     */
    fun setSizeIcon(size: Float) {
        sizeIcon = size
    }

    fun setTextSize(size: Float) {
        textSize = size
    }

    fun setTextColor(@ColorRes color: Int) = label.setTextColor(ContextCompat.getColor(context, color))

    /**
     * Replaces all padding, so top, end and bottom padding become 0.
     */
    fun setLeftMargin(margin: Int) = setPadding(margin, 0, 0, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Set before super.onMeasure so the children are measured with the new sizes in this same
        // pass.
        icon.layoutParams.apply {
            width = (height * sizeIcon).toInt()
            this.height = (height * sizeIcon).toInt()
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textSize)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
