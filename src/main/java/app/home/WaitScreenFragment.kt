package app.home

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.billing.ScreenNavigator
import kotlinx.coroutines.Dispatchers
import zenvedor.christmastree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import valsaVio.server.ServerData

/**
 * Screen shown while [ServerData] is loading.
 *
 * Polls the [ServerData] status until a time limit that depends on the status at start,
 * navigates to the pics screen or the no-internet screen as soon as data arrives or fails,
 * and decides between them once the time limit has passed.
 */
class WaitScreenFragment : Fragment(R.layout.screen_wait_sceen) {

    private var hostActivity: FragmentActivity? = null
    private var loadJob: Job? = null

    // region Lifecycle Management

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here so the coroutine launched in onCreate can use it.
        hostActivity = requireActivity()
        ScreenNavigator.setCurrentScreen(tag!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)

        // Launch the monitoring coroutine
        loadJob = CoroutineScope(Dispatchers.Default).launch {
            // uptimeMillis is monotonic, so wall-clock changes do not stretch or cut the wait.
            val startTime = SystemClock.uptimeMillis()

            // Time limit for waiting, based on the status when the screen opens.
            val minWaitTime = when (ServerData.jsonStatus) {
                // Time limits are 6200 ms for WaitingNewData, 2500 ms for OldDataWaitingNew and
                // 150 ms for any other status. With 200 ms polls that is about 31, 13 and 1
                // checks.
                ServerData.St.WaitingNewData -> 6200L
                ServerData.St.OldDataWaitingNew -> 2500L
                else -> 150L
            }

            // 1. WAITING LOOP
            // Leave early once data is ready or failed, otherwise wait until the time limit expires.
            while (SystemClock.uptimeMillis() < (startTime + minWaitTime)) {
                // While the view is missing or the activity is finishing, no navigation happens,
                // but the loop keeps waiting until the limit.
                if (isActive && isScreenActive()) {
                    when (ServerData.jsonStatus) {
                        // Success cases -> Jump immediately to Results
                        ServerData.St.NewData, ServerData.St.OldData -> {
                            hostActivity?.let { activity ->
                                activity.runOnUiThread {
                                    // Switch to Pics screen
                                    ScreenNavigator.switchScreen(activity, "picsScreenFrag", "waitScreenFrag")
                                }
                                // Cancelling makes the next delay throw CancellationException, so
                                // the loop ends and the fallback below never runs.
                                this@launch.cancel() // Stop the loop
                            }
                        }
                        // Failure case -> Jump immediately to Error
                        ServerData.St.NoData -> {
                            hostActivity?.let { activity ->
                                activity.runOnUiThread {
                                    ScreenNavigator.switchScreen(activity, "noInternetFrag", "waitScreenFrag")
                                }
                            }
                            this@launch.cancel()
                        }
                        else -> {}
                    }
                }
                // Poll the status again shortly
                delay(200L)
            }

            // 2. FALLBACK LOGIC
            // Once the time limit has passed, navigate according to the final status.
            if (isScreenActive()) {
                when (ServerData.jsonStatus) {
                    // After the limit, OldDataWaitingNew and PicsAlreadyShown also lead to the
                    // pics screen, while a status still at WaitingNewData is treated like NoData.
                    ServerData.St.NewData, ServerData.St.OldData, ServerData.St.PicsAlreadyShown, ServerData.St.OldDataWaitingNew -> {
                        hostActivity?.let { activity ->
                            activity.runOnUiThread {
                                ScreenNavigator.switchScreen(activity, "picsScreenFrag", "waitScreenFrag")
                            }
                        }
                    }
                    ServerData.St.WaitingNewData, ServerData.St.NoData -> {
                        hostActivity?.let { activity ->
                            activity.runOnUiThread {
                                ScreenNavigator.switchScreen(activity, "noInternetFrag", "waitScreenFrag")
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onDestroyView() {
        loadJob?.apply { if (isActive) cancel() }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) ScreenNavigator.setCurrentScreen(tag!!)
    }

    // endregion

    // region Helpers

    /**
     * Checks that the view exists and the host activity is neither destroyed nor finishing.
     */
    private fun isScreenActive(): Boolean {
        val activity = hostActivity ?: return false
        // Navigation is skipped when the activity is finishing or destroyed.
        return view != null && !activity.isDestroyed && !activity.isFinishing
    }

    // endregion
}
