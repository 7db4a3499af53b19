package valsaVio.utilities

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The app's drawer layout, the root of the main layout; its callers use DrawerLayout's own API.
 */
class MyDrawerLayout @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : DrawerLayout(c, attrs, defStyle)
