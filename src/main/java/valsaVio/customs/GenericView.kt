/*
 * Draws a toggle-style button from a rounded gradient background, an optional blurred drop shadow,
 * a text label and a ripple. A touch that goes down and comes up inside the button area only calls
 * onClickStarted. The caller is expected to answer with setStateOn, which starts the ripple. When
 * the ripple ends, the draw callback switches to the active colours and reports `checked` through
 * onClickEnded. All drawables, clickArea and ripple are created in the first onDraw after a width
 * change. For that reason isRippleActive, setStateOn and setStateOff need at least one sized draw
 * before they are called, or the lateinit access throws.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.blur.BlurOverlay
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawable
import zenvedor.christmastree.graphics.LabelDrawable
import zenvedor.christmastree.graphics.RippleEffect

class GenericView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    interface ClickListener {
        fun onClickStarted()
        fun onClickEnded(newState: Boolean)
    }

    private var viewHeight = 0
    private var checked = false
    private var pressed = false
    private lateinit var imgBack: BackgroundDrawable
    private lateinit var shadow: BlurOverlay
    private var label: LabelDrawable? = null
    private lateinit var clickArea: RectF
    private lateinit var ripple: RippleEffect
    private var cornerRadius = 0F
    private var viewWidth = 0
    private var initialized = false

    /**
     * The two entries of each array are passed to BackgroundDrawable as its colour pair. The
     * passive pair is overwritten with passiveColor from the XML attributes.
     */
    private val passiveColors = intArrayOf(R.color.passiveButtons, R.color.passiveButtons)
    private val activeColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)

    var passiveColor = R.color.passiveButtons
    var textColorPassive = R.color.passiveText
    var textColorActive = R.color.brightColor
    var markedText = R.color.markedText
    var useShadow = true
    var text = ""
    var shadowLength = 0.2F
    var shadowDistanceVertical = 0.05F
    var shadowDistanceHorizontal = 0.03F
    var shadowTransparency = 0.4F
    var textSize = 0.22F
    var useMarkedText = false
    var radius = 0F
    var active = false
    var noColorAnimation = false
    private var listener: ClickListener? = null
    val isRippleActive: Boolean
        get() = ripple.isAnimating()
    var horizontalGradient = false


    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.GenericView)
            // Without attribute 9 the text stays empty.
            text = a.getString(9) ?: text
            active = a.getBoolean(0, active)
            useMarkedText = a.getBoolean(11, useMarkedText)
            useShadow = a.getBoolean(12, useShadow)
            noColorAnimation = a.getBoolean(2, noColorAnimation)
            radius = a.getFloat(4, radius)
            textSize = a.getFloat(10, textSize)
            shadowLength = a.getFloat(7, shadowLength)
            shadowDistanceVertical = a.getFloat(6, shadowDistanceVertical)
            shadowDistanceHorizontal = a.getFloat(5, shadowDistanceHorizontal)
            shadowTransparency = a.getFloat(8, shadowTransparency)
            horizontalGradient = a.getBoolean(1, horizontalGradient)
            passiveColor = a.getResourceId(3, passiveColor)

            passiveColors[0] = passiveColor
            passiveColors[1] = passiveColor
            a.recycle()
        }
    }

    fun setClickListener(listener: ClickListener?) {
        this.listener = listener
    }

    fun isStateOn() = active

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The whole layout is rebuilt whenever the width changes. This also recreates the label
        // from the current text.
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height
            val outRect = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())
            if (useShadow) {
                // Example: for a 300×100 view with shadowLength 0.2, the rect is inset by 20 on
                // every side to (20, 20, 280, 80). A copy of it is kept as shadowRect, where the
                // shadow source is drawn.
                outRect.inset(shadowLength * outRect.height(), shadowLength * outRect.height())
                val shadowRect = RectF(outRect)
                val outShadow = RectF(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat())

                // When the shadow distance exceeds the inset, the button is raised by only the
                // inset. The blur area is shrunk and pushed down by half the excess. Example: 0.3
                // vs 0.2 at height 100 gives dif 5, so the blur area becomes (…, 10, …, 100).
                if (shadowDistanceVertical > shadowLength) {
                    val dif = (shadowDistanceVertical - shadowLength) * viewHeight.toFloat() * 0.5F
                    outRect.offset(0F, -shadowLength * viewHeight)
                    outShadow.top += dif
                    outShadow.bottom -= dif
                    outShadow.offset(0F, dif)
                } else {
                    // With the default 0.05 at height 100, the button rect is raised 5 px to (20,
                    // 15, 280, 75), above where its shadow is painted.
                    outRect.offset(0F, -shadowDistanceVertical * viewHeight)
                }
                // Default 0.03 at width 300 gives 4.5. The blur area narrows to (4.5, …, 295.5)
                // and then shifts right to (9, …, 300).
                val dif2 = shadowDistanceHorizontal * viewWidth * 0.5F
                outShadow.left += dif2
                outShadow.right -= dif2
                outShadow.offset(dif2, 0F)
                cornerRadius = outRect.height() * radius
                imgBack = BackgroundDrawable(context, RectF(shadowRect), activeColors, horizontalGradient, cornerRadius)
                shadow = BlurOverlay(this, shadowTransparency, viewWidth, viewHeight)
                // The background is painted at shadowRect into the overlay's canvas to act as the
                // shadow source. The rect returned by getRect is then set to the raised outRect
                // for the visible button.
                imgBack.draw(shadow.getCanvas())
                shadow.startBlur(outShadow)
                imgBack.getRect().set(outRect)
                imgBack.setColors(if (active) activeColors else passiveColors)
            } else {
                cornerRadius = outRect.height() * radius
                val sdRect = RectF(outRect)
                val colors = if (active) activeColors else passiveColors
                imgBack = BackgroundDrawable(context, sdRect, colors, horizontalGradient, cornerRadius)
            }
            // Touches are tested against a copy of the button rect taken after any shadow offset,
            // not against the whole view.
            clickArea = RectF(imgBack.getRect())
            val tColor = if (active) textColorActive else if (useMarkedText) markedText else textColorPassive
            label = LabelDrawable(context, arrayOf(text), textSize * viewHeight.toFloat(), tColor, viewWidth * 0.5F, outRect.centerY())
            ripple = RippleEffect(context, imgBack.getRect(), R.color.rippleNeutral, cornerRadius, cornerRadius)
            initialized = true
        }
        if (viewWidth != 0) {
            // The blurred shadow is drawn only while the button is active.
            if (useShadow && active) {
                shadow.draw(canvas)
            }
            imgBack.draw(canvas)
            label?.draw(canvas)
            // when the ripple finishes, switch to the active colors and notify the listener
            ripple.draw(canvas, this) {
                if (!noColorAnimation) {
                    imgBack.setColors(activeColors)
                    label?.setColor(textColorActive)
                    active = true
                }
                listener?.onClickEnded(checked)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (initialized && event != null) {
            // Masking the action strips the pointer index bits, so down and up are matched for any
            // pointer.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture forgets a press released outside or cancelled.
                    pressed = false
                    // A press starts only when no ripple is running, the touch is inside
                    // clickArea, and the button is inactive or noColorAnimation allows repeated
                    // presses.
                    if (!ripple.isAnimating() && (!active || noColorAnimation) && clickArea.contains(event.x, event.y)) {
                        pressed = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        if (clickArea.contains(event.x, event.y)) {
                            // The release does not change any state itself; the listener decides
                            // whether to call setStateOn.
                            listener?.onClickStarted()
                            pressed = false
                        }
                    }
                }
            }
        }
        // Returning true for every event keeps the whole gesture delivered to this view, including
        // before initialization.
        return true
    }

    fun setButtonText(txt: String) {
        if (text != txt) {
            text = txt
            label = null
            // Before the first draw, imgBack is not set and viewHeight is 0, so the label gets
            // size 0. The next sized onDraw replaces it anyway.
            val centerY = if (this::imgBack.isInitialized) imgBack.getRect().centerY() else viewHeight * 0.5F
            label = LabelDrawable(context, arrayOf(text), textSize * viewHeight.toFloat(), if (active) textColorActive else textColorPassive, viewWidth * 0.5F, centerY)
            invalidate()
        }
    }

    fun setStateOff(animated: Boolean) {
        // An inactive button is still reset when an animation is requested. Unlike setStateOn, the
        // passive colours are applied immediately rather than after the ripple.
        if (active || animated) {
            active = false
            imgBack.setColors(passiveColors)
            label?.setColor(textColorPassive)
            if (animated) {
                ripple.setCenter(clickArea.centerX(), clickArea.centerY())
                ripple.setAnimating(true)
            }
            invalidate()
        }
    }

    fun setStateOn(animated: Boolean) {
        // With noColorAnimation set, repeated calls while already active restart the ripple each
        // time.
        if (!active || noColorAnimation) {
            // checked is what onClickEnded reports once the ripple ends. The colours switch in
            // that callback, not here.
            checked = animated
            active = true
            ripple.setCenter(clickArea.centerX(), clickArea.centerY())
            ripple.setAnimating(true)
            invalidate()
        }
    }
}
