package valsaVio.server

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import app.binding.HomeAdsBinding
import utils.UrlOpener
import valsaVio.customs.SimpleTextButton
import java.io.File

/**
 * The home ad shown on exit: the config's ad (adTitle, the app adAppPackage) with the picture that
 * DownloadHomeAdPic saved. "Yes" opens the app's store page; "yes" and "no" mark the ad as clicked,
 * so it is not offered again. Any way out runs totalFinish.
 */
class DialogHomeAds {

    fun createDialog(a: Activity, totalFinish: () -> Unit) {
        if (a.isFinishing || a.isDestroyed) return
        val homeAd = ServerData.controlPojo?.homeAd
        val h = HomeAdsBinding.inflate(a.layoutInflater)
        h.adTitle.text = homeAd?.adTitle
        h.homeAdsImage.setImageBitmap(BitmapFactory.decodeFile(File(a.filesDir, ServerData.homeAdPicFile).path))

        val dialog = Dialog(a, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(h.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnCancelListener { totalFinish() }

        bindButton(h.yesButton) {
            ServerData.homeAdsClicked.v = true
            homeAd?.adAppPackage?.let {
                try {
                    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$it")))
                } catch (e: ActivityNotFoundException) {
                    UrlOpener.open(a, "https://play.google.com/store/apps/details?id=$it")
                }
            }
            dialog.dismiss()
            totalFinish()
        }
        bindButton(h.noButton) {
            ServerData.homeAdsClicked.v = true
            dialog.dismiss()
            totalFinish()
        }
        bindButton(h.laterButton) {
            dialog.dismiss()
            totalFinish()
        }
        dialog.show()
    }

    private fun bindButton(button: SimpleTextButton, action: () -> Unit) {
        button.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() {
                if (!button.isClicking()) button.animateClick()
            }

            override fun onClickEnded() = action()
        })
    }
}
