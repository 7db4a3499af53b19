package testing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

/** The app's drawn widgets as a user meets them: laid out, drawn frame by frame, tapped. */
object Drawn {
    /** Lays the view out at w x h and draws its first frame, which builds its geometry. */
    fun <T : View> sized(view: T, w: Int = 400, h: Int = 100): T {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
        frames(view, 1)
        return view
    }

    fun frames(view: View, n: Int = 30) {
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        repeat(n) { view.draw(canvas) }
    }

    fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
