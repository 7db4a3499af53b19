/*
 * Builds a new non-focusable popup on each call to show. It stays in the shared popup list while
 * it is on screen. The single button shows its off state on press. On release it closes the popup
 * and opens the store search for the developer's store name, falling back to the web page.
 */
package dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.billing.AppState
import app.binding.ToastMoreDialogBinding
import toast.ToastHelper
import utils.UrlOpener
import valsaVio.customs.GenericView
import valsaVio.server.ServerData

/**
 * The toolbar's "more" menu: one entry, "More apps", that opens the developer's page in the store.
 * It sits at the top end of the screen, on AppState's popup stack, and an outside touch closes it.
 */
class MoreDialog {

    fun show(activity: FragmentActivity) {
        // A finishing or destroyed activity has no window to show the popup over, so nothing
        // happens.
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = ToastMoreDialogBinding.inflate(activity.layoutInflater)
        val window = PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // With a background set, the outside touch set below can dismiss the popup.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        // Removed on every dismissal, whether from an outside touch or from the button.
        window.setOnDismissListener { AppState.popupWindows().remove(window) }
        AppState.popupWindows().add(window)
        window.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.END, 0, 0)

        binding.buttonMoreToast.setClickListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                binding.buttonMoreToast.setStateOff(true)
            }

            override fun onClickEnded(newState: Boolean) {
                window.dismiss()
                val storeName = ServerData.controlPojo?.storeName
                // The store name comes from the server data, so a null name means that data has
                // not arrived. The popup is already closed here.
                if (storeName == null) {
                    ToastHelper.makeText(activity, "No internet, try again", Toast.LENGTH_LONG).show()
                    return
                }
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$storeName")))
                } catch (e: ActivityNotFoundException) {
                    UrlOpener.open(activity, "https://play.google.com/store/apps/developer?id=$storeName")
                }
            }
        })
    }
}
