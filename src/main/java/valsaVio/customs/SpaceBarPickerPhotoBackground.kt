/*
 * Draws a row of five selectable boxes over a dialog-coloured background, namely a blur icon,
 * three colour swatches and a custom-colour icon, with a cancel icon at the top right, and turns
 * presses into a choice for a listener. onDraw builds every rectangle and drawable whenever the
 * width changes, then sets ready. onTouchEvent checks ready before it reads any of them. A press
 * on a box stores its index and matching code, calls onColorPicked and redraws, so the selection
 * stroke follows it.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawer

class SpaceBarPickerPhotoBackground @JvmOverloads constructor(c: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : View(c, attributeSet, defStyle) {

    /**
     * Uses the system display density, not the view's context. At density 2, 15 dp gives 30 px,
     * and toInt drops any fraction.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    private val boxCount = 5
    private val boxColors = intArrayOf(R.color.boxColor1, R.color.boxColor2, R.color.boxColor3)
    private val boxRects = Array(boxCount) { RectF() }
    private val colorRects = Array(boxColors.size) { RectF() }

    // -10 stands for the blur option, -20 for the custom colour, anything else is a colour resource;
    // the blur box is the one selected at first
    var choseColor = -10

    /**
     * Each touch target is its box grown by 40 percent of the box width on every side. A 40 px box
     * therefore answers presses over 72 px.
     */
    private val hitRects = Array(boxCount) { RectF() }
    private lateinit var iconClickArea: RectF

    private lateinit var mainBack: BackgroundDrawer

    private var selectedIndex = 0

    private lateinit var blurIcon: VectorDrawableCompat
    private lateinit var customColorIcon: VectorDrawableCompat
    private lateinit var cancelIcon: VectorDrawableCompat

    private var padding = dpToPx(15f)

    private lateinit var strokeSample: BackgroundDrawer

    private lateinit var coloredBox: BackgroundDrawer

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Stays false until the first layout in onDraw, so earlier touches never reach the unset
     * lateinit fields.
     */
    private var ready = false

    private var listener: PhotoPickerListener? = null
    fun setListener(l: PhotoPickerListener?) {
        listener = l
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth != width) {
            viewWidth = width
            viewHeight = height
            mainBack = BackgroundDrawer(context, RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()), R.color.dialogs)

            // A square of side 0.4 h, centred vertically. With height 100 and padding 30 it spans
            // 30..70 on both axes. With width 1000 the step is 180, so box 4 spans 750..790.
            val firstRect = RectF(padding.toFloat(), viewHeight * 0.3f, padding + viewHeight * 0.4f, viewHeight * 0.7f)
            val step = viewWidth * 0.18f
            for (i in 0 until boxCount) {
                boxRects[i].set(firstRect)
                boxRects[i].offset(step * i, 0f)
                hitRects[i] = RectF(boxRects[i])
                hitRects[i].inset(-boxRects[i].width() * 0.4f, -boxRects[i].width() * 0.4f)
            }

            blurIcon = VectorDrawableCompat.create(context.resources, R.drawable.blur, null)!!
            blurIcon.bounds = Rect().also { boxRects[0].roundOut(it) }

            strokeSample = BackgroundDrawer(context, RectF(boxRects[0]), R.color.strokeSample)
            strokeSample.setStrokeWidth(viewHeight * 0.03f)
            strokeSample.setCornerRadius(viewHeight * 0.05f)

            for (i in 1..colorRects.size) {
                colorRects[i - 1].set(boxRects[i])
            }

            // One drawer paints all three swatches; onDraw resets its rect and colour for each in
            // turn.
            coloredBox = BackgroundDrawer(context, RectF(boxRects[1]), boxColors[1])
            coloredBox.setCornerRadius(viewHeight * 0.03f)

            customColorIcon = VectorDrawableCompat.create(context.resources, R.drawable.custom_color, null)!!
            customColorIcon.bounds = Rect().also { boxRects[4].roundOut(it) }

            // Covers the right 12 percent of the width over the top half, around the cancel icon,
            // which is centred at 0.95 w, 0.3 h with half-size 0.155 h.
            iconClickArea = RectF(viewWidth * 0.88f, 0f, viewWidth.toFloat(), viewHeight * 0.5f)

            cancelIcon = VectorDrawableCompat.create(context.resources, R.drawable.delete, null)!!
            cancelIcon.setBounds(
                    (viewWidth * 0.95f - viewHeight * 0.155f).toInt(),
                    (viewHeight * 0.3f - viewHeight * 0.155f).toInt(),
                    (viewWidth * 0.95f + viewHeight * 0.155f).toInt(),
                    (viewHeight * 0.3f + viewHeight * 0.155f).toInt()
            )

            ready = true
        }

        // At zero width no layout ran and the lateinit drawers are unset, so drawing must stop.
        if (viewWidth == 0) return

        mainBack.draw(canvas)

        for (i in 0 until boxCount) {
            if (i == selectedIndex) {
                // The stroke is drawn first and expanded 0.03 h beyond the box. The icon or swatch
                // drawn after it covers the inside, leaving a ring.
                strokeSample.rect().set(boxRects[i])
                strokeSample.rect().inset(-viewHeight * 0.03f, -viewHeight * 0.03f)
                strokeSample.drawRounded(canvas)
            }
        }

        blurIcon.draw(canvas)
        for (i in colorRects.indices) {
            coloredBox.rect().set(colorRects[i])
            coloredBox.setColorResource(boxColors[i])
            coloredBox.drawRounded(canvas)
        }
        customColorIcon.draw(canvas)
        cancelIcon.draw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (ready && event != null) {
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN)
                if (iconClickArea.contains(event.x, event.y)) {
                    listener?.close()
                    return true
                }
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    val x = event.x
                    val y = event.y
                    // The loop tests every hit rect without stopping. Where enlarged rects
                    // overlap, each match calls onColorPicked and the highest index is kept.
                    for (i in 0 until boxCount) {
                        if (hitRects[i].contains(x, y)) {
                            selectedIndex = i
                            when (i) {
                                0 -> choseColor = -10
                                in 1..3 -> choseColor = boxColors[i - 1]
                                4 -> choseColor = -20
                            }
                            listener?.onColorPicked()
                        }
                    }
                    invalidate()
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }

    interface PhotoPickerListener {
        fun onColorPicked()
        fun close()
    }

}
