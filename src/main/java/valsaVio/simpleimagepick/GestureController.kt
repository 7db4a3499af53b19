package valsaVio.simpleimagepick

import android.graphics.Rect
import android.view.MotionEvent
import kotlin.math.hypot
import kotlin.math.max

/**
 * Pinch-zoom and pan of the photo in a PhotoCanvas of the given size. One finger pans and two
 * fingers zoom, between 1x and 4x. The photo may be panned only as far as it still covers the
 * view; while it is smaller than the view it stays centred.
 */
class GestureController(private val viewWidth: Float, private val viewHeight: Float) {
	// Flipped, the canvas is mirrored, so a pan moves the other way in its coordinates.
	var flippedHorizontally = false
	var flippedVertically = false
	var scale = 1f
	var translateX = 0f
	var translateY = 0f
	// The photo's share of the view's width and height, as laid out unzoomed.
	var widthFactor = 1f
	var heightFactor = 1f
	// The part of the canvas on screen, written by PhotoCanvas on every draw.
	val viewport = Rect()
	private var lastX = 0f
	private var lastY = 0f
	private var lastDistance = 0f

	fun onTouch(event: MotionEvent) {
		when(event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				lastX = event.x
				lastY = event.y
			}
			MotionEvent.ACTION_POINTER_DOWN -> lastDistance = distance(event)
			MotionEvent.ACTION_MOVE -> {
				if(event.pointerCount > 1) {
					val d = distance(event)
					if(lastDistance > 0f) scale = (scale * d / lastDistance).coerceIn(1f, 4f)
					lastDistance = d
				} else {
					translateX += (event.x - lastX) / scale * (if(flippedHorizontally) -1f else 1f)
					translateY += (event.y - lastY) / scale * (if(flippedVertically) -1f else 1f)
					lastX = event.x
					lastY = event.y
				}
				clamp()
			}
			// The finger that stays on carries the pan on.
			MotionEvent.ACTION_POINTER_UP -> {
				val stays = if(event.actionIndex == 0) 1 else 0
				lastX = event.getX(stays)
				lastY = event.getY(stays)
				lastDistance = 0f
			}
		}
	}

	private fun distance(event: MotionEvent) = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

	// The view shows viewWidth / scale of the canvas, so the photo's centre may move half the
	// photo's overhang either way.
	private fun clamp() {
		val limitX = max(0f, (widthFactor * viewWidth - viewWidth / scale) * 0.5f)
		val limitY = max(0f, (heightFactor * viewHeight - viewHeight / scale) * 0.5f)
		translateX = translateX.coerceIn(-limitX, limitX)
		translateY = translateY.coerceIn(-limitY, limitY)
	}
}
