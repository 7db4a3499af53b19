package app.home

import android.content.Context
import androidx.fragment.app.Fragment
import app.billing.ScreenNavigator
import zenvedor.christmastree.R

/** Shown while the start decides between consent, the ad and the first screen. */
class SplashScreenFragment : Fragment(R.layout.screen_splash) {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ScreenNavigator.setCurrentScreen(tag!!)
    }
}
