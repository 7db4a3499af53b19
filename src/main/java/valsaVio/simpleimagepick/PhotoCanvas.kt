/*
 * Shows one photo that the user can pan, zoom, flip and turn in quarter steps, over a plain
 * colored background or a blurred bitmap. Setters only store the bitmap, raise a pending flag and
 * invalidate. onDraw lays things out once the view size is known and draws them on the next pass.
 * Touches go to a GestureController; onDraw applies its scale and translation and writes the
 * canvas clip back into its viewport.
 */
package valsaVio.simpleimagepick

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import zenvedor.christmastree.R
import zenvedor.christmastree.graphics.BackgroundDrawer
import zenvedor.christmastree.util.FrameTimer

class PhotoCanvas @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(c, attrs, defStyleAttr) {
	private var viewWidth = 0
	private var viewHeight = 0
	private var centerX = 0f
	private var centerY = 0f
	private var layoutReady = false
	private var photoPending = false
	private var blurPending = false
	private var useBlurredBack = false
	private var photo: Bitmap? = null
	private var blurredBack: Bitmap? = null
	private lateinit var mainBack: BackgroundDrawer

	fun setBlurredBack(back: Bitmap?) {
		blurredBack = back
		blurPending = true
		invalidate()
	}

	/**
	 * Ignored while no blurred bitmap is set.
	 */
	fun setUseBlurredBack(use: Boolean) {
		if(blurredBack != null) {
			useBlurredBack = use
			invalidate()
		}
	}

	fun setPhoto(bitmap: Bitmap) {
		photo = bitmap
		photoPending = true
		invalidate()
	}
	private lateinit var gesture: GestureController
	private var spinning = false
	private var spinBase = 0.0f
	private var rotation = 0.0f
	private var spinRemaining = 0.0f
	private var flipX = 1.0f
	private var flipY = 1.0f
	fun startSpin() {
		spinning = true
		invalidate()
	}
	fun flipHorizontal() {
		flipX = -flipX
		gesture.flippedHorizontally = flipX == -1.0f
		invalidate()
	}
	fun flipVertical() {
		flipY = -flipY
		gesture.flippedVertically = flipY == -1.0f
		invalidate()
	}
	/**
	 * Clearing layoutReady stops onDraw from drawing the recycled photo; the callback runs before
	 * the redraw is requested.
	 */
	fun recycle(recycleFinished: () -> Unit) {
		layoutReady = false
		photo?.recycle()
		photo = null
		blurredBack?.recycle()
		blurredBack = null
		useBlurredBack = false
		recycleFinished()
		invalidate()
	}
	fun resetGesture() {
		gesture.scale = 1f
		gesture.translateX = 0f
		gesture.translateY = 0f
	}
	private val paint = Paint(Paint.DITHER_FLAG)
	private val srcRect = Rect()
	private val dstRect = RectF()
	private val blurSrcRect = Rect()
	private val blurDstRect = Rect()
	private val clipRect = Rect()
	// Fits the photo into the view, keeping its aspect ratio and centering it
	private fun layoutPhoto() {
		val width = photo!!.width
		val height = photo!!.height
		srcRect.set(0, 0, width, height)
		val pRatio = height.toFloat() / width
		val top = (viewHeight / 2f - viewWidth / 2f * pRatio)
		val left = (viewWidth / 2f - viewHeight / 2f / pRatio)
		// A view taller than the photo's ratio fits the width, otherwise the height. Example: view
		// 1000x2000 with photo 400x300 gives pRatio 0.75, top 625 and dstRect 0,625,1000,1375;
		// view 1000x1000 with photo 300x600 gives pRatio 2, left 250 and dstRect 250,0,750,1000.
		if(viewHeight.toFloat() / viewWidth >= pRatio) {
			dstRect.set(0f, top, viewWidth.toFloat(), top + (viewWidth * pRatio).toInt())
		} else {
			dstRect.set(left, 0f, left + viewHeight / pRatio, viewHeight.toFloat())
		}
		// The factors are the share of the view that the unscaled photo fills, for example 1 and
		// 0.375 for the 1000x2000 view.
		gesture.widthFactor = dstRect.width() / viewWidth
		gesture.heightFactor = dstRect.height() / viewHeight
		layoutReady = true
		photoPending = false
		invalidate()
	}
	private fun layoutBlurredBack() {
		blurSrcRect.set(0, 0, blurredBack!!.width, blurredBack!!.height)
		blurDstRect.set(0, 0, viewWidth, viewHeight)
		useBlurredBack = true
		blurPending = false
		invalidate()
	}
	private val frameTimer = FrameTimer()
	// Animates a quarter turn counter-clockwise, then swaps the gesture limits
	private fun updateSpin() {
		if(spinning) {
			// Each frame moves the angle by five times the frame delta toward -90 and clamps it
			// there, so every turn ends on an exact quarter.
			spinRemaining -= frameTimer.delta() * 5f
			if(spinRemaining <= -90f) {
				spinRemaining = -90f
				spinning = false
			}
			// Kotlin's % keeps the sign of the left operand, so angles run 0, -90, -180, -270, and
			// -360 wraps back to 0.
			val r = (spinBase + spinRemaining) % 360
			rotation = r
			if(!spinning) {
				spinBase = r
				spinRemaining = 0f
				// After a quarter or three-quarter turn the photo's on-screen width and height
				// swap, so the factors swap too.
				if(r == -90f || r == -270f) {
					gesture.widthFactor = dstRect.height() / viewWidth
					gesture.heightFactor = dstRect.width() / viewHeight
				} else if(r == 0f || r == -180f) {
					gesture.widthFactor = dstRect.width() / viewWidth
					gesture.heightFactor = dstRect.height() / viewHeight
				}
			}
			invalidate()
		}
	}
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if(viewWidth != width) {
			viewWidth = width
			viewHeight = height
			centerX = viewWidth * 0.5f
			centerY = viewHeight * 0.5f
			// Drawing pauses until layoutPhoto has fitted the photo to the new size.
			layoutReady = false
			// The photo shown before is laid out again in the new size.
			photoPending = photo != null
			mainBack = BackgroundDrawer(context, RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()), R.color.mainBack)
			gesture = GestureController(viewWidth.toFloat(), viewHeight.toFloat())
		}
		if(viewWidth != 0) {
			if(layoutReady) {
				if(useBlurredBack) {
					canvas.drawBitmap(blurredBack!!, blurSrcRect, blurDstRect, paint)
				} else {
					mainBack.draw(canvas)
				}
				canvas.save()
				canvas.scale(gesture.scale * flipX, gesture.scale * flipY, centerX, centerY)
				updateSpin()
				if(gesture.translateX != 0f || gesture.translateY != 0f) {
					canvas.translate(gesture.translateX, gesture.translateY)
				}
				// The clip is read after scale and translate but before rotation, so the
				// controller's viewport is in those unrotated coordinates.
				canvas.getClipBounds(clipRect)
				gesture.viewport.set(clipRect)
				if(rotation != 0f) {
					canvas.rotate(rotation, centerX, centerY)
				}
				canvas.drawBitmap(photo!!, srcRect, dstRect, paint)
				canvas.restore()
			}
			// Pending layouts run after drawing because the size is only known here; each one asks
			// for another pass.
			if(photoPending) layoutPhoto()
			if(blurPending) layoutBlurredBack()
		}
	}
	fun setBackColorInt(color: Int) {
		mainBack.setColor(color)
		useBlurredBack = false
		invalidate()
	}
	fun setBackColorResource(colorRes: Int) {
		mainBack.setColorResource(colorRes)
		useBlurredBack = false
		invalidate()
	}
	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		// Touches that arrive before the first draw, when no controller exists yet, are still
		// consumed; returning true keeps the rest of each gesture coming.
		if(::gesture.isInitialized) {
			gesture.onTouch(event)
			invalidate()
		}
		return true
	}
}
