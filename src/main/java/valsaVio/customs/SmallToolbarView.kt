/*
 * Draws a toolbar with an optional background, shadow strip and divider, a back icon and a bold
 * label to the icon's right, and runs onBackClick after the icon is tapped. The first time onDraw
 * sees a new width, it builds every piece from the view's height and width; on every call it draws
 * them in a fixed order. onTouchEvent records a press that starts inside the padded icon area. On
 * release inside that area it starts the ripple, whose end callback invokes onBackClick. Touches
 * are ignored until the first layout.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawable
import zenvedor.christmastree.graphics.BackgroundDrawer
import zenvedor.christmastree.graphics.LabelDrawable
import zenvedor.christmastree.graphics.RippleEffect

class SmallToolbarView @JvmOverloads constructor(
    c: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(c, attrs, defStyle) {

    private var backgroundDrawer: BackgroundDrawer? = null
    private var shadow: BackgroundDrawable? = null
    private var divider: BackgroundDrawer? = null
    private lateinit var textDrawable: LabelDrawable

    private lateinit var clickArea: RectF
    private lateinit var backDrawable: VectorDrawableCompat

    private lateinit var ripple: RippleEffect

    /**
     * Width at the last layout; drawables are rebuilt only when it differs from width. So color,
     * useShadow, useDivider, text and leftMArgin must be set before the first draw, or they take
     * effect only after a width change.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private var pressed = false
    /**
     * Set at the end of the first layout. It guards onTouchEvent, which uses the lateinit
     * clickArea and ripple.
     */
    private var initialized = false
    private var hasBackground = true

    /**
     * Runs when the back icon's ripple ends.
     */
    var onBackClick: (() -> Unit)? = null

    /**
     * Toolbar text
     */
    var text = ""

    /**
     * Background color resource
     */
    var color = R.color.transparent

    /**
     * Check if shadow is used
     */
    var useShadow = false

    /**
     * Check if divider is used
     */
    var useDivider = false

    /**
     * Left margin
     */
    var leftMArgin = 0

    init {
        if (attrs != null) {
            // attribute indices within R.styleable.SmallToolbarView
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.SmallToolbarView
            )

            a.getString(1)?.apply { text = this }

            useShadow = a.getBoolean(3, false)
            useDivider = a.getBoolean(2, false)
            leftMArgin = a.getDimensionPixelSize(0, 0)

            a.recycle()
        }
    }

    /**
     * Throws if called before the first draw with a non-zero width, since ripple is lateinit.
     */
    fun isRippleRunning(): Boolean {
        return ripple.isRunning()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height
            // No attribute sets color, so only code can give the toolbar a background. Only the
            // transparent resource id counts as having no background; any other id builds a
            // drawer.
            hasBackground = color != R.color.transparent
            if (hasBackground) {
                // The background fills the top 93% of the height and the shadow takes the
                // remaining 7% below it; for a 100 px view, the background spans 0–93 and the
                // shadow 93–100.
                val rect = RectF(0F, 0F, viewWidth.toFloat(), viewHeight * 0.93F)
                backgroundDrawer = BackgroundDrawer(context, rect, color)
            }
            if (useShadow) {
                val rect = RectF(0F, viewHeight * 0.93F, viewWidth.toFloat(), viewHeight.toFloat())
                val colors = intArrayOf(R.color.st1, R.color.st2, R.color.st3, R.color.st4)
                shadow = BackgroundDrawable(context, rect, colors, false)
            }
            if (useDivider) {
                // The divider is the bottom 2 px, inside the shadow band when both are used. The
                // shadow is drawn after it, so it lies on top.
                val rect = RectF(0F, viewHeight - 2F, viewWidth.toFloat(), viewHeight.toFloat())
                divider = BackgroundDrawer(context, rect, R.color.divider)
            }

            // create returns null if the resource can't be loaded; !! turns that into an exception
            // at the first draw.
            backDrawable = VectorDrawableCompat.create(context.resources, R.drawable.back, null)!!
            // The icon is half the view height tall, centred vertically, with its width scaled by
            // its intrinsic aspect ratio. A height of 100 and a square icon give left leftMArgin,
            // top 25, right leftMArgin+50, bottom 75.
            backDrawable.setBounds(
                leftMArgin,
                (viewHeight * 0.5F - viewHeight * 0.25F).toInt(),
                (leftMArgin + viewHeight * 0.5F * backDrawable.intrinsicWidth / backDrawable.intrinsicHeight).toInt(),
                (viewHeight * 0.5F + viewHeight * 0.25F).toInt()
            )

            clickArea = RectF(backDrawable.bounds)
            clickArea.apply {
                // The padding is 30% of the icon height. For a 50 px icon, c is 15, which widens
                // the area by 30 px on each side and 15 px above and below. Left can go negative
                // when leftMArgin is small.
                val c = this.height() * 0.3F
                left -= 2F * c
                this.right += 2F * c
                top -= c
                bottom += c
            }

            ripple = RippleEffect(context, clickArea, R.color.rippleNeutral, 0F, 0F)

            val texts = arrayOf(text)
            // The label height is 37.5% of the view: 37.5 px for a 100 px view.
            val size = viewHeight * 0.5F*0.75F
            // The label starts 0.7 icon widths past the icon; with an icon right edge of 66 and a
            // width of 50, x is 101.
            val x = backDrawable.bounds.right.toFloat() + 0.7F * backDrawable.bounds.width()
            val y = viewHeight * 0.5F
            textDrawable = LabelDrawable(
                context, texts, size, R.color.spaceBarText, x, y,
                isCentered = false,
                isBold = true
            )
            initialized = true
        }
        if (viewWidth != 0) {
            if (hasBackground) {
                // The !! relies on backgroundDrawer having been built in the same layout step that
                // set hasBackground.
                backgroundDrawer!!.draw(canvas)
            }
            // useDivider and useShadow are read on every draw, but their drawers are built only at
            // layout. Turning either on after the first draw without a width change makes !!
            // throw.
            if (useDivider) {
                divider!!.draw(canvas)
            }
            if (useShadow) {
                shadow!!.draw(canvas)
            }
            textDrawable.draw(canvas)
            backDrawable.draw(canvas)
            ripple.draw(canvas, this) {
                onBackClick?.invoke()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (initialized && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture forgets a press released outside or cancelled.
                    pressed = false
                    // Presses are not recorded while the ripple runs, so a tap during the
                    // animation is dropped.
                    if (!isRippleRunning()) {
                        if (clickArea.contains(event.x, event.y)) {
                            pressed = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        if (clickArea.contains(event.x, event.y)) {
                            // A click only starts the ripple; onBackClick runs only when the
                            // ripple ends.
                            ripple.setCenter(clickArea.centerX(), clickArea.centerY())
                            ripple.setRunning(true)
                            pressed = false
                            invalidate()
                        }
                    }
                }
            }
        }
        // Consuming every event, even outside the icon, keeps the whole gesture with this view and
        // keeps it from reaching the parent's onTouchEvent.
        return true
    }
}
