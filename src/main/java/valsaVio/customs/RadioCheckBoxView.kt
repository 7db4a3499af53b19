/*
 * Draws a row with a label, an optional one-pixel divider along the top, and a switch made of a
 * rounded track and a knob that slides between a left (off) and a right (on) spot. onDraw builds
 * all geometry when the width changes, then draws each frame. checked can follow an
 * AppPrefs.IndexedIntPref: it is true when the value stored at mID equals myId, so views that
 * share memMI and mID but have different myId values show only the matching one as checked. A tap
 * only calls onClick, and refresh later animates the knob to match the stored value.
 */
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

class RadioCheckBoxView @JvmOverloads constructor(c: Context, attrs : AttributeSet? = null, defStyle: Int = 0): View(c, attrs, defStyle){

    /**
     * Knob drawer; refresh sets its destination rect and starts the slide, and onDraw ends it
     * through the update callback.
     */
    private lateinit var circle : CircleDrawer
    private lateinit var textDraw : LabelDrawable
    private lateinit var clickArea : RectF
    /**
     * True from the start of a refresh animation until the end callback in onDraw.
     */
    var onRun = false
    private var cachedWidth = 0
    private var cachedHeight = 0
    /**
     * The stored value that means this view is the selected one.
     */
    var myId = 0
    /** The index memMI is read at. */
    var mID = 0
    private var pressed = false
    private var ready = false

    private lateinit var circleBack : BackgroundDrawer
    /**
     * Knob positions on the right (checked) and left (unchecked) of the track, kept for refresh to
     * aim at.
     */
    private lateinit var circleOnRect : RectF
    private lateinit var circleOffRect : RectF
    private lateinit var divider : BackgroundDrawer

    /** Runs on a tap inside the click area. */
    var onClick : (() -> Unit)? = null

    /**
     * Knob colours when checked; darkColors is used when unchecked.
     */
    private val brightColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    private val darkColors = intArrayOf(R.color.pscc, R.color.pscc)
    private val backColor = R.color.emptyBar

    /**
     * Read when the knob is first built to place it; assigning it directly neither animates nor
     * invalidates.
     */
    var checked = false

    var memMI : AppPrefs.IndexedIntPref? = null
        set(value) {
            field = value
            value?.let {
                // Checked mirrors whether the value stored at mID equals myId, so mID and myId
                // must be set before memMI.
                checked = it.getValue(mID) == myId
            }
        }

    var drawDivider = true
    /**
     * When the second entry is empty the label is drawn as a single line.
     */
    var text = arrayOf("", "")
    var shadowPath = ""

    /**
     * Label text height as a fraction of the view height.
     */
    var textSize = 0.22f
    var textColor = R.color.checkBoxText

    /**
     * Used as the label's left inset and also as the gap between the track and the right edge.
     */
    var textMrgLeft = 0

    init{
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RadioCheckBoxView)
            // Attributes are read by index: 0 divider, 1 checked, 2 and 3 text, 4 shadow path, 5
            // margin, 6 text size.
            a.getString(2)?.let {
                text[0] = it
            }
            a.getString(3)?.let {
                text[1] = it
            }
            checked = a.getBoolean(1, false)
            textSize = a.getFloat(6, 0.22f)
            textMrgLeft = a.getDimensionPixelSize(5, 0)
            shadowPath = a.getString(4)!!
            drawDivider = a.getBoolean(0, true)
            a.recycle()
        }
    }

    fun setMyRadioButtonNr(nr : Int) { myId = nr }

    /**
     * Does nothing without memMI, and moves the knob only when the stored value and the shown state
     * disagree, so it brings the view in line with a stored value that has already changed.
     */
    fun refresh(){
        memMI?.let {
            // animate only when the stored selection disagrees with the shown state
            if(it.getValue(mID) == myId && !checked || it.getValue(mID) != myId && checked){
                onRun = true
                val circleShape = circle.destination()
                // The target is the opposite rect from the current state, since checked flips only
                // after this.
                circleShape.set( if(checked) circleOffRect else circleOnRect)
                circle.setAnimating(true)
                checked = !checked
                // Turning off hides the shadow at once; turning on shows it only when the slide
                // ends.
                if(!checked) circle.setShadowVisible(false)
                invalidate()
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(cachedWidth != width){
            cachedWidth = width
            cachedHeight = height
            val textArr = if(text[1] != "") text else arrayOf(text[0])
            textDraw = LabelDrawable(
                    context,
                    textArr,
                    cachedHeight * textSize,
                    textColor,
                    textMrgLeft.toFloat(),
                    cachedHeight * 0.5f,
                    false
            )
            if(drawDivider){
                divider = BackgroundDrawer(
                        context,
                        RectF(0f, 0f, cachedWidth.toFloat(), 1f),
                        R.color.divider
                )
            }
            // With width 500, height 100 and margin 20, the track spans x 410 to 480 and y 30 to
            // 70, with corner radius 20.
            circleBack = BackgroundDrawer(
                    context,
                    RectF(
                            cachedWidth - textMrgLeft - cachedHeight * 0.7f,
                            cachedHeight * 0.3f,
                            cachedWidth - textMrgLeft.toFloat(),
                            cachedHeight * 0.7f
                    ),
                    backColor,
                    cachedHeight * 0.2f
            )
            // Same example: radius 13.2, knob centres at 445 ± 15.4, which is 429.6 (off) and
            // 460.4 (on), both at y 50.
            val radius = circleBack.bounds().height() * 0.33f
            val rightX = circleBack.bounds().centerX() + circleBack.bounds().width() * 0.22f
            val leftX = circleBack.bounds().centerX() - circleBack.bounds().width() * 0.22f
            circleOnRect = RectF(rightX - radius, cachedHeight * 0.5f - radius, rightX + radius, cachedHeight * 0.5f + radius)
            circleOffRect = RectF(leftX - radius, cachedHeight * 0.5f - radius, leftX + radius, cachedHeight * 0.5f + radius)
            // CircleDrawer gets copies, so any change it makes to them leaves circleOnRect and
            // circleOffRect as refresh's targets.
            val onCopy = RectF()
            onCopy.set(circleOnRect)
            val offCopy = RectF()
            offCopy.set(circleOffRect)
            // A rebuild puts the knob at rest in the spot for the current checked, with matching
            // colours and shadow.
            circle = CircleDrawer(this, if(checked) onCopy else offCopy, onCopy, if(checked) brightColors else darkColors, shadowPath, floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f))
            circle.setShadowVisible(checked)
            // touchable from half a switch width left of the switch to the right edge
            clickArea = RectF(
                    circleBack.bounds().left - circleBack.bounds().width() * 0.5f, 0f,
                    cachedWidth.toFloat(), cachedHeight.toFloat()
            )
            ready = true
        }
        if(cachedWidth != 0) {
            // Draw order puts the knob last, on top of the track, the label and the divider.
            if(drawDivider) divider.draw(canvas)
            textDraw.draw(canvas)
            circleBack.drawRounded(canvas)
            // The colours change only once the slide ends, so the knob keeps its old colours while
            // it moves.
            circle.update(this) {
                if (checked) {
                    circle.setColors(brightColors)
                    circle.setShadowVisible(true)
                } else {
                    circle.setColors(darkColors)
                }
                onRun = false
            }
            circle.draw(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(ready) {
            event?.let {
                when (it.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP ->{
                        if(pressed) {
                            if(clickArea.contains(event.x, event.y)){
                                onClick?.invoke()
                                pressed = false
                            }
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        // A new gesture forgets a press released outside or cancelled.
                        pressed = false
                        // A down while the knob moves does not arm a press, so taps during a slide
                        // are dropped.
                        if (!circle.isAnimating()) {
                            if (clickArea.contains(event.x, event.y))
                                pressed = true
                        }
                    }
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }
}
