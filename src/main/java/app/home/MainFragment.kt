package app.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import reward.ads.RewardAdManager
import app.binding.MainScreenBinding
import app.billing.BillingManager
import app.billing.ScreenNavigator
import rewardad.AdDialog
import rewardad.InfoDialog
import utils.EventBus
import kotlinx.coroutines.Dispatchers
import zenvedor.christmastree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.disposables.Disposable
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData

/**
 * Main screen of the application.
 *
 * This fragment is responsible for:
 * 1. **Navigation:** Directing users to the wait screen, the pics screen, [InfoDialog] or [AdDialog].
 * 2. **State Observation:** Listening to [EventBus] for billing state changes to update the UI.
 * 3. **Logic Triggering:** Fetching data from [ServerData] upon button press.
 * 4. **Ad Management:** Showing and cleaning up the banner ad.
 */
class MainFragment : Fragment(R.layout.screen_main) {

    private var binding: MainScreenBinding? = null
    private var hostActivity: FragmentActivity? = null
    private var disposable: Disposable? = null

    // State guard to prevent multiple clicks/animations from firing simultaneously.
    private var actionRunning = false

    // region Lifecycle & Setup
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Register self as the active navigation target
        ScreenNavigator.setCurrentScreen(tag!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply a standard fade transition
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MainScreenBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Both are released before binding is set to null; the banner was shown with this binding.
        disposable?.dispose() // Stop listening to EventBus
        hostActivity?.let {
            RewardAdManager[it.applicationContext].destroyBanner() // Clean up Ads
        }
        super.onDestroyView()
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) ScreenNavigator.setCurrentScreen(tag!!)
    }

    // endregion

    // region UI Logic

    override fun onViewCreated(mView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(mView, savedInstanceState)
        hostActivity = requireActivity()

        // 1. EVENT BUS OBSERVER
        // Listens for the custom "billingStateChange" broadcast to update the UI dynamically.
        disposable = EventBus[String::class.java].subscribe { event ->
            if (event == "billingStateChange") {
                when (BillingManager.Companion.state) {
                    // The change is posted with runOnUiThread. The view check and binding?. skip
                    // it once the view is gone, since binding is null after onDestroyView.
                    1 -> if (view != null) hostActivity?.runOnUiThread {
                        binding?.adFreeMain?.visibility = View.GONE
                    }

                    2 -> if (view != null) hostActivity?.let { activity ->
                        activity.runOnUiThread {
                            ScreenNavigator.switchScreen(activity, "waitScreenFrag", "mainScreenFrag")
                        }
                    }
                }
            }
        }

        // 2. MAIN BUTTON LOGIC
        // Decides where to send the user based on the data availability in ServerData.
        bindAction(binding!!.button) {
            when (ServerData.jsonStatus) {
                ServerData.St.NewData, ServerData.St.PicsAlreadyShown, ServerData.St.OldData -> {
                    // Data is available: short delay, then show results.
                    CoroutineScope(Dispatchers.Default).launch {
                        // This scope is not tied to the fragment lifecycle, so hostActivity?.
                        // guards the navigation that follows the 50 ms pause.
                        delay(50)
                        hostActivity?.let { activity ->
                            activity.runOnUiThread {
                                ScreenNavigator.showScreen(activity, "picsScreenFrag", "mainScreenFrag")
                            }
                        }
                    }
                }
                ServerData.St.NoData -> {
                    // No data loaded: Trigger fetch and show wait screen.
                    ServerData.fetchData(hostActivity!!.applicationContext)
                    hostActivity?.let { ScreenNavigator.showScreen(it, "waitScreenFrag", "mainScreenFrag") }
                }
                ServerData.St.OldDataWaitingNew, ServerData.St.WaitingNewData -> {
                    // Still processing: Show wait screen.
                    hostActivity?.let { ScreenNavigator.showScreen(it, "waitScreenFrag", "mainScreenFrag") }
                }
                else -> {}
            }
        }

        // 3. INFO DIALOG
        bindAction(binding!!.infoMain) {
            hostActivity?.let { InfoDialog().show(it) {} }
        }

        // 4. PAYMENT / AD STATUS LOGIC
        when (BillingManager.Companion.state) {
            // Same state handling as the event observer, applied once to the state at view
            // creation.
            1 -> binding!!.adFreeMain.visibility = View.GONE
            2 -> hostActivity?.let { ScreenNavigator.switchScreen(it, "waitScreenFrag", "mainScreenFrag") }
            else -> {
                // In state 3 the ad-free button opens the Ad Dialog.
                bindAction(binding!!.adFreeMain) {
                    // State is read again at tap time because it can change after the listener was
                    // bound; only state 3 opens the dialog.
                    if (BillingManager.Companion.state == 3)
                        AdDialog().show(hostActivity, this@MainFragment)
                }
            }
        }

        // 5. INITIALIZE BANNER ADS
        hostActivity?.let {
            // The banner is shown with the current binding and destroyed in onDestroyView.
            RewardAdManager[it.applicationContext].showBannerAd(it, binding) {}
        }
    }

    /**
     * Helper to attach click listeners with anti-spam protection and animation.
     */
    private fun bindAction(button: ImageButtonView, action: () -> Unit) {
        button.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() {
                // Ignore input if an animation is already running
                if (actionRunning) return
                actionRunning = true
                button.startClickAnimation() // Start click animation
            }

            override fun onEnd() {
                // The action runs first and the guard is cleared only after it returns, so a
                // second tap during the animation or the action is ignored.
                action() // Execute the action (e.g. navigation)
                actionRunning = false // Unlock input
            }
        })
    }
    // endregion
}
