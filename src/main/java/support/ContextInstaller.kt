package support

import android.app.Activity

/**
 * Installs the app's split modules into an activity's context. The app ships as one APK with no
 * split modules, so there is nothing to add.
 */
object ContextInstaller {
    fun install(activity: Activity) {
    }
}
