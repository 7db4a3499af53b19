/*
 * Shows the info page as a title-less Dialog with a transparent window background, not through
 * PopupStack, so it never enters AppState.popupWindows and PopupStack.closeLast cannot close it.
 * The toolbar's back and the rate button dismiss it, the share button leaves it open behind the
 * system chooser, and the withdraw text resets the UMP consent information and shows a long toast.
 */
package rewardad

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.binding.InfoGeneralBinding
import com.google.android.ump.UserMessagingPlatform
import toast.ToastHelper
import valsaVio.customs.SimpleTextButton
import valsaVio.server.DialogRateUS
import zenvedor.christmastree.R

/**
 * The app's info page: rate the app (onRated runs once it is rated), share it, or withdraw the
 * ads consent, which the app asks for again at its next start.
 */
class InfoDialog {

    fun show(activity: FragmentActivity, onRated: () -> Unit) {
        // Returns before anything is built, because showing a window for a finishing or destroyed
        // activity can throw.
        if (activity.isFinishing || activity.isDestroyed) return
        val binding = InfoGeneralBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        // The transparent background leaves only the layout's own drawing visible instead of the
        // theme's dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.toolbar.onBackClick = { dialog.dismiss() }

        bindButton(binding.rateButton) {
            // Dismissed first, so the rate dialog does not open on top of this one.
            dialog.dismiss()
            DialogRateUS().createDialog(activity, "Back", onRated) { }
        }
        bindButton(binding.shareButton) {
            // A plain-text send intent whose text is the store page address built from the app's
            // package name.
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
            // The chooser titled with pics_nav_share lets the user pick the target app each time.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.pics_nav_share)))
        }
        binding.withdrawText.setOnClickListener {
            UserMessagingPlatform.getConsentInformation(activity).reset()
            ToastHelper.makeText(activity, activity.getString(R.string.pics_info_withdrawn), Toast.LENGTH_LONG).show()
        }
        dialog.show()
    }

    private fun bindButton(button: SimpleTextButton, action: () -> Unit) {
        button.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() {
                // A tap starts the click animation only when none is running, and the action runs
                // from onClickEnded rather than at the start.
                if (!button.isClicking()) button.animateClick()
            }

            override fun onClickEnded() = action()
        })
    }
}
