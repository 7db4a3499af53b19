/*
 * Shows a thank-you popup centered over an Activity, dims the screen behind it and registers its
 * window in the shared AppState.popupWindows() list. Outside touches are off and there is no
 * timer, so its OK button is the only way shown here to close it.
 */
package rewardad

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.billing.AppState
import app.binding.ThankYouDialogBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zenvedor.christmastree.R
import valsaVio.customs.GenericView

class ThankYouPopup {
    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return

        val binding = ThankYouDialogBinding.inflate(activity.layoutInflater)
        AppState.popupWindows().add(
            PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        )
        val window = AppState.popupWindows().lastOrNull()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.animationStyle = R.style.popup_window_animation
            window.isTouchable = true
            // With outside touches off, a tap beyond the popup does not close it, and the list
            // entry stays until OK is pressed.
            window.isOutsideTouchable = false
            window.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            try {
                window.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                dimBackground(window)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e);
                if (window.isShowing) window.dismiss()
                // The window added above is still the last entry, so dropping the last one undoes
                // the add; the click listener below is still attached.
                AppState.popupWindows().removeLastOrNull()
            }
        }

        binding.okThankYou.setClickListener(StateOnClickListener(binding))
    }

    /**
     * Holds the binding so onClickStarted can call setStateOn(false) on the OK button.
     * onClickEnded ignores its enabled argument and closes and drops the last window in the list,
     * which is this popup only if no other popup was opened after it.
     */
    private class StateOnClickListener(private val binding: ThankYouDialogBinding) : GenericView.ClickListener {
        override fun onClickEnded(enabled: Boolean) {
            val window = AppState.popupWindows().lastOrNull()
            window?.dismiss()
            AppState.popupWindows().removeLastOrNull()
        }

        override fun onClickStarted() {
            binding.okThankYou.setStateOn(false)
        }
    }

    /**
     * Walks up from the content view to the view that holds the window's layout params, in the
     * same way as MessagePopup, then adds FLAG_DIM_BEHIND with a dim amount of 0.55.
     */
    private fun dimBackground(window: PopupWindow) {
        val container: View
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container = window.contentView.parent as View
        } else {
            container = window.contentView
        }

        var view: View? = container
        if (window.background != null) {
            view = container.parent as View
        }

        val manager = window.contentView.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // A failed cast here is a RuntimeException, which show's catch turns into closing the
        // window and removing it from the list.
        val params = view!!.layoutParams as WindowManager.LayoutParams
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.55f
        manager.updateViewLayout(view, params)
    }
}
