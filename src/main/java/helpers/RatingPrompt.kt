package helpers

import android.app.Activity
import valsaVio.server.DialogRateUS
import valsaVio.server.ServerData

/** Asks for a rating once the user has set a wallpaper, until the rating dialog was answered. */
class RatingPrompt(private val activity: Activity) {
    fun show() {
        if (!ServerData.rateUsClicked.v) DialogRateUS().createDialog(activity, "Back", {}, {})
    }
}
