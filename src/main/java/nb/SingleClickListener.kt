package nb

import android.os.SystemClock
import android.view.View

/**
 * A click listener that passes on one click and drops the clicks that follow it within a second,
 * so a double tap runs its action once.
 */
abstract class SingleClickListener : View.OnClickListener {
    private var nextClickTime = 0L

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (now >= nextClickTime) {
            nextClickTime = now + 1000
            onSingleClick(v)
        }
    }
}
