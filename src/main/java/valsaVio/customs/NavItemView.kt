package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.LabelDrawable
import zenvedor.christmastree.graphics.RippleEffect

/**
 * An item of the drawer menu: an icon and a label in a row, with a ripple. A tap calls onPressed,
 * which starts animatePress; onClicked follows when the ripple ends.
 */
open class NavItemView @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(c, attrs, defStyle) {

    interface NavItemListener {
        fun onPressed()
        fun onClicked()
    }
    private var listener: NavItemListener? = null

    private var viewWidth = 0
    private var viewHeight = 0
    private var pressed = false
    private var ready = false

    private var icon: VectorDrawableCompat? = null
    private var label: LabelDrawable? = null
    private lateinit var clickArea: RectF
    private lateinit var ripple: RippleEffect

    @DrawableRes
    var iconRes = 0

    /**
     * The label's lines, drawn as one block right of the icon.
     */
    protected var texts = arrayOf("")
        set(value) {
            field = value
            // rebuilt on the next draw
            label = null
            invalidate()
        }

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.NavItemView)
            iconRes = a.getResourceId(R.styleable.NavItemView_iconRes, 0)
            a.getString(R.styleable.NavItemView_textName)?.let { text -> texts = arrayOf(text) }
            a.recycle()
        }
    }

    fun setNavItemListener(listener: NavItemListener?) {
        this.listener = listener
    }

    fun animatePress() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setRunning(true)
        invalidate()
    }

    /**
     * False before the first sized draw, when there is no ripple yet.
     */
    fun isAnimating() = ready && ripple.isRunning()

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Geometry is rebuilt only when the width changes, as in the other widgets.
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height
            // The icon is 40% of the height, keeps its aspect ratio, and sits 30% of the height
            // in from the left.
            if (iconRes != 0) {
                val drawable = VectorDrawableCompat.create(context.resources, iconRes, null)!!
                val iconHeight = viewHeight * 0.4f
                val iconWidth = iconHeight * drawable.intrinsicWidth / drawable.intrinsicHeight
                drawable.setBounds(
                    (viewHeight * 0.3f).toInt(), (viewHeight * 0.3f).toInt(),
                    (viewHeight * 0.3f + iconWidth).toInt(), (viewHeight * 0.7f).toInt()
                )
                icon = drawable
            }
            clickArea = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            ripple = RippleEffect(context, clickArea, R.color.rippleNeutral, 0f, 0f)
            label = null
            ready = true
        }
        if (viewWidth != 0) {
            // One line takes 30% of the height; more lines share 60% of it.
            val label = label ?: LabelDrawable(
                context, texts, viewHeight * 0.6f / (texts.size + 1), R.color.navText,
                viewHeight * 1.1f, viewHeight * 0.5f, isCentered = false
            ).also { label = it }
            icon?.draw(canvas)
            label.draw(canvas)
            ripple.draw(canvas, this) {
                listener?.onClicked()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches before the first sized draw are ignored, since clickArea and ripple are unset.
        if (ready && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture forgets a press released outside or cancelled.
                    pressed = false
                    // A press that starts while the ripple runs is ignored.
                    if (!ripple.isRunning() && clickArea.contains(event.x, event.y)) {
                        pressed = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed && clickArea.contains(event.x, event.y)) {
                        listener?.onPressed()
                        pressed = false
                    }
                }
            }
        }
        // Always consumes the event, so ACTION_UP keeps arriving after ACTION_DOWN.
        return true
    }
}
