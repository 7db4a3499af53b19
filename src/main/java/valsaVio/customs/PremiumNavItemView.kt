package valsaVio.customs

import android.content.Context
import android.util.AttributeSet

/**
 * The premium item of the drawer menu: a NavItemView whose label is a title over two lines that
 * the owner sets with setTexts.
 */
class PremiumNavItemView @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NavItemView(c, attrs, defStyle) {

    interface PremiumNavItemListener : NavItemListener

    fun setTexts(title: String, line1: String, line2: String) {
        texts = arrayOf(title, line1, line2)
    }
}
