/*
 * Shows a rate-the-app dialog with five animated star buttons plus comment and exit buttons that
 * appear after a low rating. Each star's animation listener feeds its index into rateSteps, which
 * treats rateSt as a two-state machine: 0 accepts a star choice, 1 accepts comment or exit. Stars
 * one to four colour the chosen stars, fade in the two buttons and move to state 1. The fifth star
 * opens the Play Store listing and dismisses the dialog. The caller learns of a rating through
 * rated and of leaving via exit through totalFinish.
 */
package valsaVio.server

import app.binding.RateAppDialogBinding

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import zenvedor.christmastree.R

import feedback.CommentLauncher

import toast.ToastHelper
import utils.UrlOpener

import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton

class DialogRateUS {


    /**
     * 0 until stars one to four are chosen, then 1; createDialog never resets it, so a reused
     * instance keeps its state.
     */
    var rateSt = 0
    /**
     * Step codes for the comment and exit buttons sit outside the star range 0..4, so rateSteps
     * can tell them apart.
     */
    private val comment = 10
    private val exit = 11

    /**
     * Makes the view visible but fully transparent, then animates its alpha to 1 over 500 ms.
     */
    private fun fadeIn(view: View) {
        with(view) {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(500).start()
        }
    }

    /**
     * Returns false while any star is still animating, so a star tap cannot start its animation
     * during another star's animation.
     */
    private fun noRecentClick(views: Array<ImageButtonView>): Boolean {
        for (v in views) {
            if (v.isAnimating()) {
                return false
            }
        }
        return true
    }

    // step 0..3: stars one to four, 4: five stars, else the comment or exit button
    private fun rateSteps(h: RateAppDialogBinding, rated: () -> Unit, a: Activity, rateUsDialog: Dialog, totalFinish: () -> Unit, step: Int) {
        // In state 0 the comment and exit codes are ignored; in state 1 only those two codes act.
        when (rateSt) {
            0 -> {
                if (step in 0..3) {
                    ServerData.rateUsClicked.v = true
                    fadeIn(h.commentRate)
                    fadeIn(h.exitRate)
                    rated.invoke()
                    rateSt = 1
                } else if (step == 4) {
                    ServerData.rateUsClicked.v = true
                    // Targets the Play Store app first; if no activity handles the market link,
                    // the web listing is opened instead.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.packageName)).apply {
                            `package` = "com.android.vending"
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        ContextCompat.startActivity(a, intent, null)
                    } catch (e: ActivityNotFoundException) {
                        UrlOpener.open(a, "https://play.google.com/store/apps/details?id=" + a.packageName)
                    }
                    rated.invoke()
                    // The five-star path leaves rateSt at 0 and does not call totalFinish.
                    rateUsDialog.dismiss()
                }
            }
            1 -> {
                if (step == comment) {
                    // The dialog stays open after comment, so exit remains available.
                    CommentLauncher(a).launch()
                } else if (step == exit) {
                    ServerData.rateUsClicked.v = true
                    rateUsDialog.dismiss()
                    totalFinish.invoke()
                }
            }
        }
    }

    fun createDialog(a: Activity, exitText: String = "Exit", rated: () -> Unit, totalFinish: () -> Unit) {
        // No dialog is built when the activity is finishing or destroyed.
        if (!a.isFinishing && !a.isDestroyed) {
            val h = RateAppDialogBinding.inflate(a.layoutInflater).apply {
                Glide.with(a.applicationContext).load("file:///android_asset/drawables/star.png").into(rateImageStar)
            }


            // Array index is the step handed to rateSteps: 0..3 for stars one to four, 4 for the
            // fifth.
            val views = arrayOf(h.star1, h.star2, h.star3, h.star4, h.star5)


            h.exitRate.text = exitText

            val rateUsDialog = Dialog(a, android.R.style.Theme_Dialog)
            rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            rateUsDialog.setContentView(h.root)
            // Touching outside the dialog does not close it.
            rateUsDialog.setCanceledOnTouchOutside(false)
            rateUsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            rateUsDialog.show()

            for (i in 0..4) {
                views[i].setAnimationListener(object : ImageButtonView.AnimationListener {
                    override fun onStart() {
                        // A tap starts its animation only if no star is mid-animation.
                        if (noRecentClick(views)) {
                            views[i].playAnimation()
                        }
                    }

                    override fun onEnd() {
                        if (rateSt == 0) {
                            // For example, tapping the third star (i = 2) colours stars one to
                            // three; the fifth star is left uncoloured because its path dismisses
                            // the dialog.
                            if (i != 4 && i >= 0) {
                                for (rateI in 0..i) {
                                    views[rateI].setIconColor(R.color.rateUsActive)
                                }
                            }
                            rateSteps(h, rated, a, rateUsDialog, totalFinish, i)
                        } else {
                            // After a choice, further star taps only show a toast.
                            ToastHelper.makeText(a, "You have already chosen!", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }

            h.commentRate.setClickListener(object : SimpleTextButton.ClickListener {
                override fun onClickStarted() {
                    // Each button animates only while the other is not mid-click, so overlapping
                    // taps cannot trigger both comment and exit.
                    if (!h.exitRate.isClicking()) {
                        h.commentRate.animateClick()
                    }
                }

                override fun onClickEnded() {
                    // The step reaches rateSteps only after the click animation ends.
                    rateSteps(h, rated, a, rateUsDialog, totalFinish, comment)
                }
            })

            h.exitRate.setClickListener(object : SimpleTextButton.ClickListener {
                override fun onClickStarted() {
                    if (!h.commentRate.isClicking()) {
                        h.exitRate.animateClick()
                    }
                }

                override fun onClickEnded() {
                    rateSteps(h, rated, a, rateUsDialog, totalFinish, exit)
                }

            })

        }

    }
}
