/*
 * Shows a short text message in a centered popup over a FragmentActivity, dimming the screen
 * behind it. show inflates the layout, registers the window in the shared AppState.popupWindows()
 * list and displays it. It then either reveals an OK button or starts a coroutine that calls
 * dismiss after the given delay. An instance keeps the activity and window from its latest show
 * call, so dismiss has nothing to act on until show has run.
 */
package rewardad

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import app.binding.ShortMessageDialogBinding
import app.billing.AppState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import zenvedor.christmastree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import valsaVio.customs.GenericView

/**
 * Every popup is pushed onto AppState.popupWindows(). The OK button pops the last entry; the timer
 * and an outside touch take this message's own entry off the list.
 */
class MessagePopup {
    private var activity: FragmentActivity? = null
    /**
     * Kept so that a timed dismiss closes the window this instance opened, not whatever is last in
     * the list.
     */
    private var popup: PopupWindow? = null

    fun show(a: FragmentActivity, message: String, closeDelay: Long = 0) {
        if (a.isFinishing || a.isDestroyed) return

        activity = a
        val binding = ShortMessageDialogBinding.inflate(a.layoutInflater)
        AppState.popupWindows().add(
            PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        )
        val window = AppState.popupWindows().lastOrNull()
        popup = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.animationStyle = R.style.popup_window_animation
            window.isTouchable = true
            window.isOutsideTouchable = true
            // An outside touch closes the popup here, so that its entry leaves the list with it.
            window.setTouchInterceptor { _, event ->
                if (event.action == MotionEvent.ACTION_OUTSIDE) dismissPopup(window)
                // Returning true only for outside touches consumes them; every other event goes on
                // to the popup's own handling.
                event.action == MotionEvent.ACTION_OUTSIDE
            }
            window.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            try {
                window.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                dimBackground(window)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e);
                if (window.isShowing) window.dismiss()
                // The window added above is still the last entry, so dropping the last one puts
                // the list back as it was. The text and button setup below still runs, on a view
                // that is not on screen.
                AppState.popupWindows().removeLastOrNull()
            }
        }

        val text = binding.messageText
        text.text = message

        // With no delay, the text gets a 24 dp top margin and an 8 dp bottom margin, converted by
        // dpToPx; for example, 24 dp at density 2.0 gives 48 px.
        if (closeDelay == 0L) {
            val layoutParams: LinearLayout.LayoutParams = text.layoutParams as LinearLayout.LayoutParams
            val bottom = dpToPx(8F)
            val top = dpToPx(24F)
            layoutParams.setMargins(
                layoutParams.leftMargin,
                top,
                layoutParams.rightMargin,
                bottom
            )
        }

        if (closeDelay == 0L) {
            val b = binding.ok
            b.visibility = View.VISIBLE
            val cl = StateOffClickListener(b)
            b.setClickListener(cl)
        } else {
            // this is an auto removable popup
            scheduleDismiss(closeDelay)
        }
    }

    fun dismiss() {
        val a = activity
        // Does nothing before show has stored an activity, or once that activity is finishing or
        // destroyed; in those cases the window also stays in the list.
        if (a == null || a.isDestroyed || a.isFinishing) return

        // Posting to the UI thread keeps the dismissal there, whatever thread the delayed call
        // arrives on. It closes this message, even when a newer popup has opened since.
        a.runOnUiThread {
            dismissPopup(popup)
        }
    }

    private fun scheduleDismiss(time: Long) {
        // The wait runs on the Default dispatcher, off the main thread. Nothing cancels this
        // coroutine, so it always reaches dismiss, which checks the activity state itself.
        CoroutineScope(Dispatchers.Default).launch {
            delay(time)
            dismiss()
        }
    }

    companion object {
        private fun dismissPopup(window: PopupWindow?) {
            window?.dismiss()
            AppState.popupWindows().remove(window)
        }
    }

    /**
     * Uses the system display density and truncates; for example, 8 dp at density 1.5 gives 12 px.
     */
    private fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    private class StateOffClickListener(private val view: GenericView) : GenericView.ClickListener {
        override fun onClickEnded(enabled: Boolean) {
            val window = AppState.popupWindows().lastOrNull()
            window?.dismiss()
            AppState.popupWindows().removeLastOrNull()
        }

        override fun onClickStarted() {
            view.setStateOff(true)
        }
    }

    /**
     * Adds FLAG_DIM_BEHIND with a dim amount of 0.55 to the window's layout params and pushes them
     * through the WindowManager. The view that holds those params sits above the content view:
     * from API 23 the walk starts at the content's parent, and because show always sets a
     * background drawable, it climbs one more parent. This must run after showAtLocation, because
     * before that the content has no parent.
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
        // A failed cast here is a RuntimeException, which show's catch handles by closing the
        // window and removing it from the list.
        val params = view!!.layoutParams as WindowManager.LayoutParams
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.55f
        manager.updateViewLayout(view, params)
    }
}
