package rewardad

import android.app.Activity
import app.binding.ConsentNeededBinding

/**
 * The app's own notice when the ads consent was refused: grant it (the consent form is asked for
 * again) or leave the app.
 */
class ConsentForm {
    fun show(activity: Activity, onGrant: () -> Unit) {
        val binding = ConsentNeededBinding.inflate(activity.layoutInflater)
        if (!PopupStack.show(activity, binding.root)) return
        binding.grantButton.setClickListener(CloseThen(binding.grantButton, onGrant))
        binding.exitButton.setClickListener(CloseThen(binding.exitButton) { activity.finish() })
    }
}
