package valsaVio.simpleimagepick

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The picked photo on PhotoCanvas, zoomed with two fingers and panned with one, read back from
 * what the view draws.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCanvasTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val shown = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)

    private fun draw(view: View) = view.draw(Canvas(shown))

    private fun touch(view: View, action: Int, vararg points: Float) {
        val n = points.size / 2
        val ids = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun pinchZoomsThePhotoAndADragPansIt() {
        // a photo the view's shape: red on top, blue below
        val photo = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply { drawColor(Color.BLUE); clipRect(0, 0, 100, 100); drawColor(Color.RED) }
        val view = PhotoCanvas(activity)
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 200)
        draw(view)
        view.setPhoto(photo)
        draw(view)
        draw(view)
        assertEquals(Color.BLUE, shown.getPixel(50, 110))
        // two fingers spread from 40 to 80 apart: twice the size around the centre, so y 110
        // shows the photo's y 105, still blue
        touch(view, MotionEvent.ACTION_DOWN, 50f, 80f)
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50f, 80f, 50f, 120f)
        touch(view, MotionEvent.ACTION_MOVE, 50f, 60f, 50f, 140f)
        touch(view, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50f, 60f, 50f, 140f)
        touch(view, MotionEvent.ACTION_UP, 50f, 60f)
        draw(view)
        assertEquals(Color.BLUE, shown.getPixel(50, 110))
        // a 50 px drag down moves the photo 25 of its pixels down: y 110 now shows y 80, red
        touch(view, MotionEvent.ACTION_DOWN, 50f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 50f, 150f)
        touch(view, MotionEvent.ACTION_UP, 50f, 150f)
        draw(view)
        assertEquals(Color.RED, shown.getPixel(50, 110))
        // A new width lays the photo out again, whole: 50 x 100 from y 50, its lower half blue.
        view.layout(0, 0, 50, 200)
        shown.eraseColor(Color.TRANSPARENT)
        draw(view)
        draw(view)
        assertEquals(Color.BLUE, shown.getPixel(25, 125))
    }
}
