package valsaVio.customs

import android.content.Context
import android.util.AttributeSet

/**
 * The download spinner of a design card, with CircularBar's attributes. Its callers only show and
 * hide it: no download reports its progress, so there is no percent to draw yet.
 */
class CircularBarWithPercent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CircularBar(context, attrs, defStyle)
