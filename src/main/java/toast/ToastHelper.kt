package toast

import android.content.Context
import android.widget.Toast

/** The app's toasts, shown with the application context so they outlive the screen. */
object ToastHelper {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext, text, duration)
}
