package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.billing.AppPrefs
import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawer
import zenvedor.christmastree.graphics.CircleDrawer
import zenvedor.christmastree.graphics.LabelDrawable

/**
 *
 * Dual state check box
 * Circle moves left - state off
 * Circle moves right - state on
 *
 */
class CheckBoxView @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0)
    : View(c, attrs, defStyleAttr) {

    /** True when the view has been fully initialized (rendered once) */
    private var initialized = false
    /** True when the click has been detected while the ACTION_DOWN was processed before */
    private var pressed = false
    /** Drawers */
    private lateinit var backCircle: BackgroundDrawer
    /**
     * These drawers and the rects below are built in onDraw once a width is known; touch handling
     * waits for initialized before using them.
     */
    private lateinit var divider: BackgroundDrawer
    private lateinit var circle: CircleDrawer
    private lateinit var textDrawer: LabelDrawable

    /** Click area and the positions of the circle */
    private lateinit var clickArea: RectF
    private lateinit var circleOnRect: RectF
    private lateinit var circleOffRect: RectF

    /** Flag set when the state should be synced from memB */
    private var pendingToggle = false
    /** Flag for update a new value for the memory box */
    private var pendingMemMB = false
    /** Flag to apply the new color to the text drawer */
    private var pendingTextColor = false

    /** Colors used for the checkboxes state */
    private val checkedColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    private val uncheckedColors = intArrayOf(R.color.pscc, R.color.pscc)
    /** External view attributes */
    var sliderBackColor = R.color.emptyBar
    /** Attributes */
    var text = arrayOf("","")
    var shadowPath = ""
    var textSize = 0.22F
    var textColor = R.color.checkBoxText
    var drawDivider = true
    var checked = false
    var textMrgLeft = 0
    var myId = 0
    private var cachedWidth = 0
    private var cachedHeight = 0

    /** Setting memB takes over its stored state */
    var memB: AppPrefs.BoolPref? = null
        set(value) {
            field = value
            // The stored value is copied into checked at once, without animation.
            field?.let { checked = field!!.value }
        }
    /** Set myId first: the value stored under it is copied into checked at once, like memB's. */
    var memMB: AppPrefs.IndexedBoolPref? = null
        set(value) {
            field = value
            value?.let { checked = it.getValue(myId) }
        }

    /** Color applied to the text drawer */
    private var color = 0

    /** Called after actual state toggle; null by default */
    var onChanged: (() -> Unit)? = null

    /**
     * Called externally to force the view to redraw
     * and sync with the bound memory
     */
    fun refresh() {
        // memB takes priority, and memMB is only synced when no memB is bound. The sync itself
        // runs in the next onDraw.
        when {
            memB != null -> {
                pendingToggle = true
                invalidate()
            }
            memMB != null -> {
                pendingMemMB = true
                invalidate()
            }
        }
    }

    /**
     * Syncs the state with memB, or else memMB, and animates the circle
     */
    private fun animateToggle() {
        // move the circle accordingly
        (memB?.value ?: memMB!!.getValue(myId)).let {
            // The circle only animates when the stored value differs from the current state, and
            // it heads to the rect opposite the current state.
            if (checked != it) {
                circle.destination()
                    .set(
                        if (checked) {
                            circleOffRect
                        } else
                            circleOnRect
                      )
                circle.setAnimating(true)
                checked = it
                // Turning off removes the highlight at once; turning on is highlighted later by
                // the update callback in onDraw.
                if (!checked)
                    circle.setHighlighted(false)
                invalidate()
            }
        }
        // turn off the flag after the animation has taken place
        pendingToggle = false
    }

    private fun updateMemMB() {
        animateToggle()
        pendingMemMB = false
    }

    private fun updateTextColor() {
        // Before the first layout the drawer does not exist, so pendingTextColor stays set and
        // onDraw applies the color later.
        if (this::textDrawer.isInitialized) {
            textDrawer.setColor(color)
            pendingTextColor = false
            invalidate()
        }
    }

    /**
     * The color is stored and applied on the next draw, because textDrawer may not exist yet.
     */
    fun setColor(color: Int) {
        this.color = color
        pendingTextColor = true
        invalidate()
    }

    /**
     * Draw the divider, the text label, the slider background and the circle
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Geometry is rebuilt only when the width changes; a height change alone keeps the old
        // layout.
        if (cachedWidth != width) {
            cachedWidth = width
            cachedHeight = height

            // When the second label is empty, only the first label is passed to the text drawer.
            //Prepare for draw all the components
            textDrawer = LabelDrawable(
                context, if (text[1] != "") text else arrayOf(text[0]),
                cachedHeight * textSize, textColor,
                textMrgLeft.toFloat(), cachedHeight * 0.5f, false
            )

            if (drawDivider) {
                divider = BackgroundDrawer(
                    context, RectF(0f, 0f, cachedWidth.toFloat(), 1f),
                    R.color.divider
                )
            }
            // With width 400, height 100 and textMrgLeft 20, the slider spans x 310 to 380 and y
            // 30 to 70, with a corner radius of 20.
            backCircle = BackgroundDrawer(context,
                RectF(
                    cachedWidth.toFloat() - textMrgLeft - cachedHeight * 0.7f, cachedHeight * 0.3f,
                    cachedWidth.toFloat() - textMrgLeft, cachedHeight * 0.7f
                ),
                sliderBackColor, cachedHeight * 0.2f
            )

            // For bounds 70 wide and 40 high centered at x 345, r is 13.2. The on circle centers
            // at 360.4 and the off circle at 329.6.
            val r = backCircle.bounds().height() * 0.33f
            val backCx1 = backCircle.bounds().centerX() + backCircle.bounds().width() * 0.22f
            val backCx2 = backCircle.bounds().centerX() - backCircle.bounds().width() * 0.22f

            circleOnRect = RectF(backCx1 - r, cachedHeight * 0.5f - r,
                    backCx1 + r, cachedHeight * 0.5f + r)
            circleOffRect = RectF(backCx2 - r, cachedHeight * 0.5f - r,
                    backCx2 + r, cachedHeight * 0.5f + r)
            // onCopy and offCopy are fresh copies, so the drawer does not share the stored on/off
            // rects.
            val onCopy = RectF()
            onCopy.set(circleOnRect)
            val offCopy = RectF()
            offCopy.set(circleOffRect)
            circle = CircleDrawer(
                owner = this,
                source = if (checked) onCopy else offCopy, target = onCopy,
                colors = if (checked) checkedColors else uncheckedColors,
                shadowPath = shadowPath, shadowRect = floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f)
            )
            circle.setHighlighted(checked)
            // The area covers the full height, from half a slider width left of the slider to the
            // right edge. In the example above that is x 275 to 400.
            clickArea = RectF(
                backCircle.bounds().left - (backCircle.bounds().width() * 0.5f), 0F,
                cachedWidth.toFloat(), cachedHeight.toFloat())

            initialized = true
        }

        // Nothing is drawn until a non-zero width has produced the drawers.
        if (cachedWidth != 0) {
            if (drawDivider)
                divider.draw(canvas)
            textDrawer.draw(canvas)
            backCircle.drawRounded(canvas)

            circle.update(owner = this, onUpdate = {
                if (checked) {
                    circle.setColors(checkedColors)
                    circle.setHighlighted(true)
                } else {
                    circle.setColors(uncheckedColors)
                }
            })
            circle.draw(canvas)

            // Pending syncs run after drawing, so the drawers already exist; each of them
            // invalidates again to show its result.
            if (pendingToggle)
                animateToggle()
            if (pendingMemMB)
                updateMemMB()
            if (pendingTextColor)
                updateTextColor()
        }

    }

    /**
     * Interpret the ACTION_DOWN and ACTION_UP events to discover a click inside the click area
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (initialized && event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture forgets a press released outside or cancelled.
                    pressed = false
                    // Presses are ignored while the circle is still animating or when they land
                    // outside the click area.
                    if (!circle.isAnimating() && clickArea.contains(event.x, event.y)) {
                        pressed = true
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        // A toggle needs both ACTION_DOWN and ACTION_UP inside the click area.
                        if (clickArea.contains(event.x, event.y)) {
                            //Swap circle positions
                            circle.destination()
                                .set(
                                    if (checked) {
                                        circleOffRect
                                    } else
                                        circleOnRect
                                )
                            //start internal circle animation
                            circle.setAnimating(true)
                            //toggle state
                            checked = !checked
                            if (!checked)
                                circle.setHighlighted(false)

                            // The state is stored in memB when one is bound, otherwise in memMB
                            // under myId. The listener runs after the state is stored.
                            memB?.setValue(checked) ?: kotlin.run {
                                memMB?.setValue(checked, myId)
                            }

                            onChanged?.invoke()

                            pressed = false
                            invalidate()
                        } else {
                            //Invalidate a click - cursor is outside detection area
                            return true
                        }
                    }
                }
            }
        }
        // Every event is consumed; without this, ACTION_UP would not be delivered after
        // ACTION_DOWN.
        return true
    }

    /**
     * Read the declared view attributes
     */
    init {
        // Attributes are read by index, so the indices must match the order declared in
        // R.styleable.CheckBoxView.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxView)

            //Obtain all attributes through declared labels
            array.getString(4)?.let { text[0] = it }
            // A second label makes the text drawer receive both strings.
            array.getString(5)?.let { text[1] = it }
            checked = array.getBoolean(0, false)
            textSize = array.getFloat(7, 0.22f)
            textMrgLeft = array.getDimensionPixelSize(6, 0)
            // The shadow path attribute is required; if it is absent, !! throws.
            shadowPath = array.getString(2)!!
            drawDivider = array.getBoolean(1, true)
            sliderBackColor = array.getResourceId(3, sliderBackColor)

            //Release from memory
            array.recycle()
        }
    }
}
