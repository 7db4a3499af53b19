/*
 * Draws a clickable button and turns touches into listener callbacks. The first time onDraw sees a
 * new width, it builds the background, the centred label, the click area and the ripple from the
 * current size and properties; on every call it draws them. onTouchEvent tracks a press from
 * ACTION_DOWN to ACTION_UP inside the click area and then calls onClickStarted. The ripple is
 * started through animateClick, and when it ends it calls onClickEnded from within drawing.
 * Touches are ignored until the first layout has run.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawer
import zenvedor.christmastree.graphics.LabelDrawable
import zenvedor.christmastree.graphics.RippleEffect

/**
 * Button that draws a single line of text on a rounded background with a ripple effect.
 */
class SimpleTextButton@JvmOverloads constructor(
    c: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(c, attrs, defStyle) {

    private lateinit var mainBack: BackgroundDrawer
    private var textDrawable: LabelDrawable? = null
    private lateinit var clickArea: RectF

    private lateinit var ripple: RippleEffect
    private var cornerRadius = 0F

    /**
     * Width seen at the last layout. onDraw rebuilds every drawable only when the view's width
     * differs from it, so a height-only change, or a change to colors, radius or textSize after
     * the first draw, takes effect only once the width changes.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private var pressed = false
    /**
     * Set once onDraw has built clickArea and ripple. onTouchEvent ignores events until then,
     * because both are lateinit.
     */
    private var initialized = false

    private var listener: ClickListener? = null

    /**
     * Background color resource.
     */
    var backColor = R.color.sbBack

    /**
     * Text color resource.
     */
    var textColor = R.color.sbText

    /**
     * Text.
     */
    var text = ""

    /**
     * Text size as a fraction of the view height.
     */
    var textSize = 0.34F

    /**
     * Corner radius as a fraction of the view height.
     */
    var radius = 0F

    init {
        if (attrs != null) {
            // attribute indices within R.styleable.SimpleTextButton
            val a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextButton)
            // getString(3)!! throws if a layout sets attributes but leaves the text attribute out,
            // so XML use must supply it.
            text = a.getString(3)!!
            backColor = a.getResourceId(0, backColor)
            textColor = a.getResourceId(2, textColor)
            radius = a.getFloat(1, 0F)
            textSize = a.getFloat(4, 0.34F)
            a.recycle()
        }
    }

    fun setClickListener(listener: ClickListener?) {
        this.listener = listener
    }

    /**
     * Starts ripple effect.
     */
    fun animateClick() {
        // Precondition: call only after the first draw with non-zero width, since ripple and
        // clickArea are lateinit and built there. The ripple is centred on the whole button.
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setRunning(true)
        invalidate()
    }

    fun isClicking(): Boolean {
        return ripple.isRunning()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height

            val viewRect = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())
            // Example: a height of 120 px and a radius of 0.5 give a 60 px corner, a pill shape; a
            // radius of 0 keeps square corners.
            cornerRadius = viewRect.height() * radius
            mainBack = BackgroundDrawer(context, viewRect, backColor, cornerRadius)
            clickArea = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())

            val texts = arrayOf(text)
            // At the default 0.34, a 120 px tall button gets text 40.8 px high, placed at the
            // view's midpoint.
            val size = viewHeight*textSize
            val x = viewWidth * 0.5F
            val y = viewHeight * 0.5F
            textDrawable = LabelDrawable(context, texts, size, textColor, x, y)

            ripple = RippleEffect(
                context, mainBack.bounds(), R.color.rippleNeutral,
                cornerRadius, cornerRadius
            )

            initialized = true
        }
        // A zero width means no layout has built the drawables yet, so nothing is drawn.
        if (viewWidth != 0) {
            mainBack.drawRounded(canvas)
            textDrawable?.draw(canvas)
            // listener.onClickEnded is passed as the ripple's end callback, so it fires from
            // drawing, not from touch handling.
            ripple.draw(canvas, this) {
                listener?.onClickEnded()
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
                    // While a ripple runs, a new press is not recorded, so a second tap during the
                    // animation is dropped.
                    if (!isClicking()) {
                        if (clickArea.contains(event.x, event.y)) {
                            pressed = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        if (clickArea.contains(event.x, event.y)) {
                            // Only onClickStarted is reported here. Touch does not start the
                            // ripple, so onClickEnded follows only if animateClick is called.
                            listener?.onClickStarted()
                            pressed = false
                        }
                    }
                }
            }
        }
        // Returning true for every event keeps the whole gesture with this view, so it receives
        // the matching ACTION_UP.
        return true
    }

    /**
     * Sets new button text and refreshes it.
     */
    fun setButtonText(txt: String) {
        if (text != txt) {
            text = txt
            textDrawable = null
            val texts = arrayOf(text)
            // Before the first draw, viewWidth and viewHeight are 0, so this label is built at
            // size 0 at the origin; the first onDraw then rebuilds it from the new text.
            val size = viewHeight*textSize
            val x = viewWidth * 0.5F
            val y = viewHeight * 0.5F
            textDrawable = LabelDrawable(context, texts, size, textColor, x, y)
            invalidate()
        }
    }

    interface ClickListener {
        fun onClickEnded()
        fun onClickStarted()
    }
}
