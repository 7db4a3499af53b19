/*
 * Asks the system to open a web address in any app that handles a view intent, and shows a long
 * toast naming the address when no such app exists.
 */
package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import toast.ToastHelper

/** Opens a web address in the user's browser. */
object UrlOpener {
    fun open(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // ToastHelper builds this toast on the application context, not the activity.
            ToastHelper.makeText(activity, "No browser found to open $url", Toast.LENGTH_LONG).show()
        }
    }
}
