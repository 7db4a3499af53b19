package ui

import android.app.Activity
import android.widget.Toast
import toast.ToastHelper
import zenvedor.christmastree.R

/** Tells the user that there is no internet connection. */
class OfflineNotice {
    fun show(activity: Activity) {
        ToastHelper.makeText(activity, activity.getString(R.string.offline_notice), Toast.LENGTH_LONG).show()
    }
}
