package feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import utils.UrlOpener

/** Opens the app's store page, where the user can write a comment. */
class CommentLauncher(private val activity: Activity) {
    fun launch() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        } catch (e: ActivityNotFoundException) {
            UrlOpener.open(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }
}
