package valsaVio.server

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.AppState
import utils.UrlOpener
import zenvedor.christmastree.R

/**
 * The update prompt the server's config asks for (updateApp): shown while this app's version is
 * below versionToCheck. With blockUI it cannot be put off.
 */
class DialogUpdateApp {

    fun checkAppUpdate(activity: FragmentActivity) {
        val update = ServerData.controlPojo?.updateApp ?: return
        val version = update.versionToCheck ?: return
        if (!update.requestUpdate || AppState.versionCode() >= version || activity.isFinishing || activity.isDestroyed) return

        val packageName = update.storePackageToUpdate ?: activity.packageName
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.pics_update_title)
            .setMessage(update.optionalMessage ?: activity.getString(R.string.pics_update_message))
            .setCancelable(!update.blockUI)
            .setPositiveButton(R.string.pics_update_button, null)
        if (!update.blockUI) builder.setNegativeButton(R.string.pics_update_later, null)
        val dialog = builder.show()
        // The store opens from the prompt; with blockUI the prompt stays until the app is updated.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (!update.blockUI) dialog.dismiss()
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                UrlOpener.open(activity, "https://play.google.com/store/apps/details?id=$packageName")
            }
        }
    }
}
