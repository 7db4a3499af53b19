package util

import android.app.Activity
import android.content.Context

/** Loads the app's preferences file early, so the screens' first reads do not wait for the disk. */
object PreferencesHelper {
    fun init(activity: Activity) {
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
    }
}
