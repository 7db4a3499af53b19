package ui.pics

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppState
import testing.Drawn
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import app.billing.ScreenNavigator
import com.bumptech.glide.Glide
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import valsaVio.server.ServerData
import zenvedor.christmastree.R

/** Hosts the screens as Begin does (the previews' libGDX fragments need its callbacks), without Begin's start. */
class Host : FragmentActivity(R.layout.screen_holder), AndroidFragmentApplication.Callbacks {
    override fun exit() {}
}

/** For the pictures-screen tests: the stub server behind ServerData, the screen in an activity, taps. */
object PicsTestHost {
    /** The stub server, with ServerData's config and catalogue fetched from it. */
    fun server(): StubServer {
        val server = StubServer(0).start()
        System.setProperty("server.url", server.url())
        serverData()
        Glide.tearDown()
        waitFor { ServerData.jsonStatus == ServerData.St.NewData }
        return server
    }

    /** ServerData outlives a test in the sandbox: it starts again on this test's app. */
    fun serverData() {
        ServerData::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        ServerData.jsonStatus = ServerData.St.WaitingNewData
        ServerData.initialise(RuntimeEnvironment.getApplication())
    }

    fun activity(): FragmentActivity {
        // Popups of an earlier test's activity are gone with it, and what its screens left on
        // the main looper runs now.
        AppState.popups.clear()
        idle()
        return Robolectric.buildActivity(Host::class.java).setup().get()
    }

    /** The pictures screen as the app opens it, its list laid out on a 1080 x 1920 screen. */
    fun picsScreen(activity: FragmentActivity): RecyclerView {
        ScreenNavigator.showScreen(activity, "picsScreenFrag", "mainScreenFrag")
        idle()
        return activity.findViewById<RecyclerView>(R.id.recyclerView)!!.also { layOut(it) }
    }

    fun layOut(list: RecyclerView) {
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits (15 s at most) while the app's threads and main looper run. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(condition())
    }

    /** A tap on one of the app's drawn widgets, then frames until its animation has ended. */
    fun tap(view: View) {
        if (view.width == 0) Drawn.sized(view) else Drawn.frames(view, 1)
        Drawn.tap(view, view.width / 2f, view.height / 2f)
        Drawn.frames(view, 60)
        idle()
    }
}
