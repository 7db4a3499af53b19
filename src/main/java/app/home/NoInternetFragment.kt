package app.home

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.billing.ScreenNavigator
import app.binding.NoInternetBinding
import utils.EventBus
import valsaVio.customs.SimpleTextButton
import valsaVio.server.ServerData
import zenvedor.christmastree.R

/**
 * Shown when the server data could not be had. Retry fetches it again and waits for it on the wait
 * screen; a pictures screen that is already there takes the retry itself.
 */
class NoInternetFragment : Fragment(R.layout.no_internet) {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ScreenNavigator.setCurrentScreen(tag!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val retry = NoInternetBinding.bind(view).noInternetRetryButton
        retry.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() = retry.animateClick()

            override fun onClickEnded() {
                val activity = activity ?: return
                if (ServerData.jsonStatus == ServerData.St.NoData) ServerData.jsonStatus = ServerData.St.WaitingNewData
                ServerData.fetchData(activity.applicationContext)
                if (activity.supportFragmentManager.findFragmentByTag("picsScreenFrag") == null) {
                    ScreenNavigator.switchScreen(activity, "waitScreenFrag", "noInternetFrag")
                }
                EventBus.post("myNoInternetRetry")
            }
        })
    }
}
