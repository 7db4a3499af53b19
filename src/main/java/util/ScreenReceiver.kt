package util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.billing.AppState

/**
 * Registered while the activity lives: the app is not in the foreground while the screen is off,
 * and is again when the screen comes back on with the activity resumed.
 */
class ScreenReceiver(private val activity: Activity) : BroadcastReceiver() {
    init {
        activity.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        })
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppState.isInForeground = intent.action == Intent.ACTION_SCREEN_ON && activity.hasWindowFocus()
    }

    fun unregister() = activity.unregisterReceiver(this)
}
