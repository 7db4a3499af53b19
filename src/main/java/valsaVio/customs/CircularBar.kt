/*
 * Draws an endlessly animated loading ring: a pie wedge in barColor is drawn, and a filled circle
 * in fieldColor is painted over its middle, which leaves only a rim. Geometry and paints are
 * computed inside onDraw whenever the width differs from the last one seen. Every later frame
 * moves the start and sweep angles forward through a two-phase cycle and calls invalidate, so
 * drawing repeats for as long as the view is shown. An optional rounded rectangle in the field
 * colour fills the whole view behind the ring.
 */
package valsaVio.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import zenvedor.christmastree.R
import kotlin.math.min

open class CircularBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var barColor = R.color.darkButtons
    var fieldColor = R.color.mainBack
    var withBackground = false
    var backRadius = 0F
    private var backCorner = 0F
    var barWidth = 0.01F
    var circleScale = 1F

    private var radius = 0F
    private var innerRadius = 0F
    private var centerX = 0F
    private var centerY = 0F
    private var lastWidth = 0
    /**
     * Angles are in degrees. startAngle stays within 0..359 through the modulo, and sweepAngle
     * moves between 0 and 360 in steps of 3.
     */
    private var startAngle = 0
    private var sweepAngle = 0
    /**
     * Only 0 and 1 are used; phase flips each time sweepAngle reaches a multiple of 360.
     */
    private var phase = 0
    private val arcPaint = Paint()
    private val circlePaint = Paint()
    private var arcRect = RectF()
    private var backRect = RectF()

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CircularBar)
            barColor = a.getResourceId(1, barColor)
            fieldColor = a.getResourceId(4, fieldColor)
            withBackground = a.getBoolean(5, withBackground)
            backRadius = a.getFloat(0, backRadius)
            barWidth = a.getFloat(2, barWidth)
            circleScale = a.getFloat(3, circleScale)
            a.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This block runs only when the width changes. Paint colours are resolved from barColor
        // and fieldColor only here, so colours set after the first sized draw are not picked up
        // until the width changes again.
        if (lastWidth != width) {
            lastWidth = width
            centerX = width * 0.5F
            centerY = height * 0.5F
            radius = min(centerX, centerY) * circleScale
            // Example: width 200, height 100, circleScale 1 gives a centre of (100, 50), radius 50
            // and innerRadius 50 - 0.01 * 100 = 49, so the visible rim is 1 px thick.
            innerRadius = radius - barWidth * height
            arcRect = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
            backRect = RectF(0F, 0F, lastWidth.toFloat(), height.toFloat())
            // Scales backRadius by the view height, so the attribute is read as a fraction of it.
            backCorner = backRadius * backRect.height()
            arcPaint.style = Paint.Style.FILL
            arcPaint.isAntiAlias = true
            arcPaint.color = ResourcesCompat.getColor(this.resources, barColor, null)
            circlePaint.style = Paint.Style.FILL
            circlePaint.isAntiAlias = true
            circlePaint.color = ResourcesCompat.getColor(this.resources, fieldColor, null)
        }
        // A zero width means nothing has been laid out yet, so no frame is drawn and no redraw is
        // requested.
        if (lastWidth != 0) {
            // phase 0 grows the arc while rotating, phase 1 shrinks it while rotating faster
            if (phase == 0) {
                startAngle = (startAngle + 2) % 360
                sweepAngle += 3
                // Starting from 0, the sweep reaches 360 after 120 frames of phase 0. It then
                // falls back to 0 after 120 frames of phase 1.
                if (sweepAngle.rem(360F) == 0F) {
                    phase++
                }
            } else if (phase == 1) {
                startAngle = (startAngle + 4) % 360
                sweepAngle -= 3
                if (sweepAngle.rem(360F) == 0F) {
                    phase--
                }
            }
            if (withBackground) {
                canvas.drawRoundRect(backRect, backCorner, backCorner, circlePaint)
            }
            // useCenter = true draws a filled wedge; the circle drawn next over its centre turns
            // it into an arc of ring thickness.
            canvas.drawArc(arcRect, startAngle.toFloat(), sweepAngle.toFloat(), true, arcPaint)
            canvas.drawCircle(centerX, centerY, innerRadius, circlePaint)
            // Requesting a redraw from inside onDraw is what keeps the animation running frame
            // after frame.
            invalidate()
        }
    }
}
