/*
 * Draws a labelled slider, made of a track, a filled part and a round knob, whose position is the
 * normalized value of one bound preference. The preference setters turn the stored value into
 * fraction through minMax. onDraw builds the drawers from fraction when the width changes, and
 * updateFraction moves them later on request. Touches move only the knob and keep the position in
 * value. ACTION_UP converts value back with valueAt, stores it and calls onChanged.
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

class SpaceBarView @JvmOverloads constructor(c: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : View(c, attributeSet, defStyle) {
    private lateinit var staticBack: BackgroundDrawer
    private lateinit var variable: BackgroundDrawer
    private lateinit var divider: BackgroundDrawer
    private lateinit var circle: CircleDrawer
    private lateinit var textContent: LabelDrawable

    /**
     * Stays 0 until a press or move reaches the bar area and is 1 while dragging. Only phase 1
     * lets ACTION_UP store.
     */
    private var touchPhase = 0

    /**
     * The index passed to the indexed prefs. It must be set before qMF or qMI is assigned, since
     * their setters read it at once.
     */
    var myId = 0
    // The float prefs bring their own bounds: qF and qMF take minMax from the pref.
    var qF: AppPrefs.FloatPref? = null
        set(value) {
            field = value
            if (value != null) {
                copyMinMax(floatArrayOf(value.minValue, value.maxValue))
                fraction = normalize(value.getValue(), minMax[0], minMax[1])
            }
        }

    /**
     * This setter, like qMI's, takes no bounds from the pref and reads minMax as it stands.
     * copyMinMax must therefore run first, or the initial 0 and 0 leave max - min at zero.
     */
    var qI: AppPrefs.IntPref? = null
        set(value) {
            field = value
            if (value != null) {
                fraction = normalize(value.getValue().toFloat(), minMax[0], minMax[1])
            }
        }

    var qMF: AppPrefs.IndexedFloatPref? = null
        set(value) {
            field = value
            if (value != null) {
                copyMinMax(floatArrayOf(value.minValue, value.maxValue))
                fraction = normalize(value.getValue(myId), minMax[0], minMax[1])
            }
        }

    var qMI: AppPrefs.IndexedIntPref? = null
        set(value) {
            field = value
            if (value != null) {
                fraction = normalize(value.getValue(myId).toFloat(), minMax[0], minMax[1])
            }
        }

    /**
     * The pref value mapped to 0..1 by the bounds; for example, 3 in 0..9 gives 0.333.
     */
    private var fraction = 0F

    private var lastWidth = 0
    private var viewHeight = 0

    /**
     * The knob position as a 0..1 share of the track, set by touches and by updateFraction.
     * Comparing it with fraction tells whether the knob must move.
     */
    private var value = 0f
    private var travelWidth = 0f
    private val colors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    private lateinit var clickArea: RectF

    private var ready = false

    /** Runs on release, after the pref has been written. */
    var onChanged: (() -> Unit)? = null

    var text = ""
    var shadowPath = ""
    var textSize = 0.22f
    /**
     * These label and layout settings are read only when onDraw lays out after a width change, so
     * later changes appear after the next width change.
     */
    var textColor = R.color.spaceBarText
    var drawDivider = true
    var textMrgLeft = 0

    private var needsUpdate = false

    init {
        if (attributeSet != null) {
            // indices into R.styleable.SpaceBarView
            val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SpaceBarView)
            // getString gives null for an absent attribute, so text keeps its default. shadowPath
            // uses !!, so attribute 1 is needed whenever the view is inflated with attributes.
            attributes.getString(3)?.let {
                text = it
            }
            textSize = attributes.getFloat(4, 0.22f)
            textMrgLeft = attributes.getDimensionPixelSize(2, 0)
            shadowPath = attributes.getString(1)!!
            drawDivider = attributes.getBoolean(0, true)
            attributes.recycle()
        }
    }

    private fun normalize(value: Float, min: Float, max: Float): Float {
        return (value - min) / (max - min)
    }

    /**
     * Inverse of normalize: factor 0.5 in 0..9 gives 4.5.
     */
    private fun valueAt(factor: Float, min: Float, max: Float): Float {
        return min + factor * (max - min)
    }

    private var minMax = floatArrayOf(0f, 0f)

    /**
     * The first non-null pref of qF, qI, qMF, qMI wins, because also returns its non-null receiver
     * and ends the elvis chain. ACTION_UP uses the same order.
     */
    private fun updateFraction() {
        qF?.also {
            fraction = normalize(it.getValue(), minMax[0], minMax[1])
        }
                ?: qI?.also {
                    fraction = normalize(it.getValue().toFloat(), minMax[0], minMax[1])
                }
                ?: qMF?.also {
                    fraction = normalize(it.getValue(myId), minMax[0], minMax[1])
                }
                ?: qMI?.also {
                    fraction = normalize(it.getValue(myId).toFloat(), minMax[0], minMax[1])
                }

        if (value != fraction) {
            value = fraction

            // Converts the fraction to a pixel on the track: track 20..480 at fraction 0.5 gives
            // 250. The knob centre and the fill's right edge go there.
            val newStartBase = staticBack.rect().left + fraction * staticBack.rect().width()
            circle.setCenterX(newStartBase)
            variable.setRight(newStartBase)

            invalidate()
        }
        // The request is cleared even when nothing moved, so a new one needs another refresh.
        needsUpdate = false
    }

    /**
     * The update runs at the end of the next onDraw, once layout exists, and invalidates again
     * only if the knob moved.
     */
    fun refresh() {
        needsUpdate = true
        invalidate()
    }

    /**
     * Copies into the view's own two-entry array and returns that array itself, so writing to the
     * result changes the bounds used by later conversions.
     */
    fun copyMinMax(minMax: FloatArray): FloatArray {
        minMax.copyInto(this.minMax)
        return this.minMax
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example with width 500, height 100 and textMrgLeft 20: the track runs over 20..480
        // between y 66 and 74. At fraction 0.5 the knob centre is at x 250 with radius 13.2.
        if (lastWidth != width) {
            lastWidth = width
            viewHeight = height
            val circleCenterBase = viewHeight * 0.7f
            val barHeight = viewHeight * 0.04f
            travelWidth = (lastWidth - textMrgLeft * 2).toFloat()

            textContent = LabelDrawable(context, arrayOf(text), viewHeight * textSize, textColor, textMrgLeft.toFloat(), viewHeight * 0.325f, false)

            if (drawDivider) {
                // The divider is built only if drawDivider is true here, and onDraw checks the
                // same flag before drawing it.
                divider = BackgroundDrawer(context, RectF(0f, 0f, lastWidth.toFloat(), 1f), R.color.divider)
            }

            staticBack = BackgroundDrawer(context, RectF(textMrgLeft.toFloat(), circleCenterBase - barHeight, (lastWidth - textMrgLeft).toFloat(), circleCenterBase + barHeight), R.color.emptyBar, barHeight)

            variable = BackgroundDrawer(context, RectF(textMrgLeft.toFloat(), circleCenterBase - barHeight, textMrgLeft + (travelWidth * fraction), circleCenterBase + barHeight), R.color.variableBar, barHeight)

            val knobRadius = (viewHeight * 0.4f * 0.33f)

            val centerBase = (textMrgLeft + travelWidth * fraction)
            val circleBox = RectF(
                    centerBase - knobRadius,
                    circleCenterBase - knobRadius,
                    centerBase + knobRadius,
                    circleCenterBase + knobRadius
            )

            val circleShade = RectF()
            circleShade.set(circleBox)

            circle = CircleDrawer(this,
                    circleShade,
                    circleShade,
                    colors,
                    shadowPath,
                    floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f)
            )

            // Only the top of this area is used: presses from 0.35 h down start a drag.
            clickArea = RectF(0f, viewHeight * 0.35f, lastWidth.toFloat(), viewHeight.toFloat())

            // Syncing value with fraction here means a later refresh moves the knob only if the
            // pref changed.
            value = fraction
            ready = true
        }

        if (lastWidth == 0) return

        if (drawDivider) divider.draw(canvas)
        textContent.draw(canvas)
        staticBack.drawRounded(canvas)
        variable.drawRounded(canvas)
        circle.draw(canvas)

        // Runs after drawing, so this frame shows the old position and updateFraction's invalidate
        // draws the new one.
        if (needsUpdate) updateFraction()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (ready && event != null)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    var x = event.x
                    when (touchPhase) {
                        0 -> {
                            // A press or move above clickArea.top leaves touchPhase at 0. Once
                            // dragging, y is ignored.
                            if (event.y >= clickArea.top) {
                                // Clamps x to the track 20..480: x 5 becomes 20 for value 0, x 600
                                // becomes 480 for value 1, and x 250 gives 230 / 460 = 0.5.
                                x = if (x < staticBack.rect().right) {
                                    if (x > staticBack.rect().left) {
                                        x
                                    } else {
                                        staticBack.rect().left
                                    }
                                } else staticBack.rect().right

                                val progressX = x - staticBack.rect().left

                                value = progressX / staticBack.rect().width()

                                circle.setCenterX(x)
                                variable.setRight(x)
                                invalidate()

                                touchPhase++
                            }
                        }
                        1 -> {
                            x = if (x < staticBack.rect().right) {
                                if (x > staticBack.rect().left) {
                                    x
                                } else {
                                    staticBack.rect().left
                                }
                            } else staticBack.rect().right

                            val progressX = x - staticBack.rect().left

                            value = progressX / staticBack.rect().width()

                            circle.setCenterX(x)
                            variable.setRight(x)
                            invalidate()
                        }
                    }
                }
                // A move can also start the drag, so a finger sliding down into the bar area picks
                // it up.
                MotionEvent.ACTION_MOVE -> {
                    var x = event.x
                    when (touchPhase) {
                        0 -> {
                            if (event.y >= clickArea.top) {
                                x = if (x < staticBack.rect().right) {
                                    if (x > staticBack.rect().left) {
                                        x
                                    } else {
                                        staticBack.rect().left
                                    }
                                } else staticBack.rect().right

                                val progressX = x - staticBack.rect().left

                                value = progressX / staticBack.rect().width()

                                circle.setCenterX(x)
                                variable.setRight(x)
                                invalidate()

                                touchPhase++
                            }
                        }
                        1 -> {
                            x = if (x < staticBack.rect().right) {
                                if (x > staticBack.rect().left) {
                                    x
                                } else {
                                    staticBack.rect().left
                                }
                            } else staticBack.rect().right

                            val progressX = x - staticBack.rect().left

                            value = progressX / staticBack.rect().width()

                            circle.setCenterX(x)
                            variable.setRight(x)
                            invalidate()
                        }
                    }
                }
                // The value is stored only on release, after a press on the bar. Int targets
                // truncate: 0.5 in 0..9 gives 4.5, stored as 4.
                MotionEvent.ACTION_UP -> {
                    // Only a press that reached the bar stores; a tap above it keeps the setting.
                    if (touchPhase == 0) return true
                    touchPhase = 0

                    qF?.also {
                        it.setValue(valueAt(value, minMax[0], minMax[1]))
                    }
                            ?: qI?.also { it.setValue(valueAt(value, minMax[0], minMax[1]).toInt()) }
                            ?: qMF?.also { it.setValue(valueAt(value, minMax[0], minMax[1]), myId) }
                            ?: qMI?.also { it.setValue(valueAt(value, minMax[0], minMax[1]).toInt(), myId) }

                    onChanged?.invoke()
                }
                // A gesture taken over by a parent ends the drag without storing.
                MotionEvent.ACTION_CANCEL -> touchPhase = 0
            }

        // Returning true for every event, even before layout, keeps the whole gesture coming to
        // this view.
        return true
    }
}
