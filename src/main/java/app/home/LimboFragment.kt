package app.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.billing.ScreenNavigator

/**
 * Stands in for a preview screen while the app has no window focus, so the preview's renderer is
 * released. It keeps ScreenNavigator's current screen, which is where the app returns to, and
 * tells ScreenNavigator that there is a screen to return from.
 */
class LimboFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenNavigator.setReady(true)
    }
}
