/*
 * Builds the purchase popup from PurchaseDialogBinding, labels its two buttons with the billing
 * manager's stored prices and shows it through PopupStack. Each button gets a Choice that closes
 * the newest popup and then hands its unlock string and the fragment to
 * BillingManager.onUnlockChosen, while the exit button only closes the popup.
 */
package rewardad

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.billing.BillingManager
import app.binding.PurchaseDialogBinding
import valsaVio.customs.GenericView
import zenvedor.christmastree.R

/** Offers the ad-free purchase, once or forever, at the store's prices. */
class AdDialog {
    fun show(activity: FragmentActivity?, fragment: Fragment) {
        if (activity == null) return
        val manager = BillingManager.Companion[activity.applicationContext]
        val binding = PurchaseDialogBinding.inflate(activity.layoutInflater)
        binding.unlockPresent.setButtonText(activity.getString(R.string.unlock_present, manager.priceStore.value))
        binding.unlockFuture.setButtonText(activity.getString(R.string.unlock_future, manager.priceForeverStore.value))
        // Listeners are bound only after the popup is showing, so if PopupStack.show returns false
        // nothing is wired.
        if (!PopupStack.show(activity, binding.root)) return
        binding.unlockPresent.setClickListener(Choice(binding.unlockPresent, manager, fragment, "presentUnlock"))
        binding.unlockFuture.setClickListener(Choice(binding.unlockFuture, manager, fragment, "futureUnlock"))
        PopupStack.onTap(binding.exit) { PopupStack.closeLast() }
    }

    private class Choice(
        private val button: GenericView,
        private val manager: BillingManager,
        private val fragment: Fragment,
        private val unlock: String,
    ) : GenericView.ClickListener {
        override fun onClickStarted() = button.setStateOn(false)

        override fun onClickEnded(newState: Boolean) {
            // The popup is popped before the purchase flow starts, so closeLast removes this
            // dialog and not a popup the flow might push.
            PopupStack.closeLast()
            manager.onUnlockChosen(fragment, unlock)
        }
    }
}
