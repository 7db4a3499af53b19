package rewardad

import android.app.Activity
import app.binding.BillingDisconnectedBinding
import feedback.CommentLauncher

/**
 * Tells the user that the store's billing is not available: go on with the free version, or
 * reinstall the app from the store.
 */
class BillingErrorPopup {
    fun show(activity: Activity?) {
        if (activity == null) return
        val binding = BillingDisconnectedBinding.inflate(activity.layoutInflater)
        if (!PopupStack.show(activity, binding.root)) return
        binding.freeButton.setClickListener(CloseThen(binding.freeButton) {})
        binding.reinstallButton.setClickListener(CloseThen(binding.reinstallButton) { CommentLauncher(activity).launch() })
    }
}
