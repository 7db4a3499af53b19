/*
 * Draws a vector icon centered in the view, optionally raised above a shadow made from the same
 * icon. Styled attributes set the fractions once, at construction. Layout runs inside onDraw
 * whenever the width differs from the last one seen: it sizes the icon, draws it into a
 * BlurOverlay's canvas, then moves the icon onto the raised rectangle. Each draw paints the
 * overlay first and the icon after it, so the icon covers its shadow.
 */
package valsaVio.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.blur.BlurOverlay
import zenvedor.christmastree.R

class VectorWithShadow @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(c, attrs, defStyleAttr) {
	var useShadow = true
	var iconRes: Int = 0
	var shadowLength: Float = 0.0f
	var shadowDistanceVertical: Float = 0.1f
	var shadowDistanceHorizontal: Float = 0.01f
	var shadowTransparency: Float = 0.4f
	var sizeInside: Float = 0.70f
	init {
		if(attrs != null) {
			// Attribute indices follow R.styleable.VectorWithShadow; each default is the field's
			// initial value.
			val ta = context.obtainStyledAttributes(attrs, R.styleable.VectorWithShadow)
			useShadow = ta.getBoolean(6, true)
			iconRes = ta.getResourceId(0, iconRes)
			shadowLength = ta.getFloat(3, shadowLength)
			sizeInside = ta.getFloat(5, sizeInside)
			shadowDistanceVertical = ta.getFloat(2, shadowDistanceVertical)
			shadowDistanceHorizontal = ta.getFloat(1, shadowDistanceHorizontal)
			shadowTransparency = ta.getFloat(4, shadowTransparency)
			ta.recycle()
		}
	}
	private var lastWidth = 0
	private var lastHeight = 0
	private var icon: VectorDrawableCompat? = null
	private lateinit var shadow: BlurOverlay
	@SuppressLint("DrawAllocation")
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if(lastWidth != width) {
			lastWidth = width
			lastHeight = height
			val rBack = RectF(0f, 0f, lastWidth.toFloat(), lastHeight.toFloat())
			if(useShadow) {
				val rTarget = RectF(0f, 0f, lastWidth.toFloat(), lastHeight.toFloat())
				// Fractions scale with the height. Example with height 100, shadowLength 0 and
				// vertical distance 0.1: rBack stays put, off is 5, and rTarget shrinks to 5..95
				// and then shifts to 10..100, so the shadow sits below the icon.
				if(shadowDistanceVertical > shadowLength) {
					rBack.offset(0f, -shadowLength * lastHeight)
					val off = (shadowDistanceVertical - shadowLength) * lastHeight * 0.5f
					rTarget.top += off
					rTarget.bottom -= off
					rTarget.offset(0f, off)
				} else
					rBack.offset(0f, -shadowDistanceVertical * lastHeight)
				// The same shrink and shift is applied across: with width 200 and the default
				// 0.01, off is 1, so rTarget spans 2..200.
				val off = shadowDistanceHorizontal * lastWidth * 0.5f
				rTarget.left += off
				rTarget.right -= off
				rTarget.offset(off, 0f)
				icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
				// The icon height is a fraction of the view height, and its width follows the
				// drawable's aspect ratio; at height 100 and 0.7 this gives 70.
				val w = rBack.height() * sizeInside
				val iconW = w * icon!!.intrinsicWidth / icon!!.intrinsicHeight
				icon?.setBounds(
					(lastWidth * 0.5f - iconW * 0.5f).toInt(),
					(lastHeight * 0.5f - w * 0.5f).toInt(),
					(lastWidth * 0.5f + iconW * 0.5f).toInt(),
					(lastHeight * 0.5f + w * 0.5f).toInt()
				)
				// The icon is first drawn into the shadow's own canvas
				shadow = BlurOverlay(this, shadowTransparency, lastWidth, lastHeight)
				icon?.draw(shadow.getCanvas())
				shadow.startBlur(rTarget)
				// Then it is lifted onto rBack, above its shadow.
				icon?.setBounds(
					(lastWidth * 0.5f - iconW * 0.5f).toInt(),
					(rBack.centerY() - w * 0.5f).toInt(),
					(lastWidth * 0.5f + iconW * 0.5f).toInt(),
					(rBack.centerY() + w * 0.5f).toInt()
				)
			} else {
				icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
				val w = lastHeight * sizeInside
				val iconW = w * icon!!.intrinsicWidth / icon!!.intrinsicHeight
				icon!!.setBounds(
					(lastWidth * 0.5f - iconW * 0.5f).toInt(),
					(lastHeight * 0.5f - w * 0.5f).toInt(),
					(lastWidth * 0.5f + iconW * 0.5f).toInt(),
					(lastHeight * 0.5f + w * 0.5f).toInt()
				)
			}
		}
		// A zero width means no layout has run yet, so neither the icon nor the uninitialized
		// shadow is touched.
		if(lastWidth != 0) {
			if(useShadow) shadow.draw(canvas)
			icon?.draw(canvas)
		}
	}
}
