package helpers

import android.app.Activity

/** Tells, once each time, that the screen has turned since the last question. */
class OrientationInput(private val activity: Activity) {
    private var orientation = activity.resources.configuration.orientation

    fun hasChanged(): Boolean {
        val now = activity.resources.configuration.orientation
        if (now == orientation) return false
        orientation = now
        return true
    }
}
