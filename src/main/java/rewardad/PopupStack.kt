package rewardad

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.billing.AppState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton
import zenvedor.christmastree.R

/**
 * Shows a dialog's view as a centred popup on AppState's popup stack, where the back button finds
 * it, and closes the newest one.
 */
internal object PopupStack {
    fun show(activity: Activity, root: View): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        val window = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        AppState.popupWindows().add(window)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = R.style.popup_window_animation
        window.isTouchable = true
        window.isOutsideTouchable = false
        return try {
            window.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
            true
        } catch (e: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            AppState.popupWindows().remove(window)
            false
        }
    }

    fun closeLast() {
        AppState.popupWindows().lastOrNull()?.dismiss()
        AppState.popupWindows().removeLastOrNull()
    }

    /** A tap on the button plays its animation, then runs the action. */
    fun onTap(button: ImageButtonView, action: () -> Unit) {
        button.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() = button.playAnimation()
            override fun onEnd() = action()
        })
    }
}

/** A tap on the button plays its ripple, then closes the newest popup and runs the action. */
internal class CloseThen(private val button: SimpleTextButton, private val then: () -> Unit) : SimpleTextButton.ClickListener {
    override fun onClickStarted() = button.animateClick()

    override fun onClickEnded() {
        PopupStack.closeLast()
        then()
    }
}
