/*
 * Checks the exit path when a home ad is ready. Once the ad's picture file is in the activity's
 * files, ServerData.appExit shows a dialog with the ad's title and leaves the activity open.
 * Tapping the dialog's noHomeAds view sets ServerData.homeAdsClicked and finishes the activity.
 */
package valsaVio.server

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ui.pics.PicsTestHost
import ui.pics.PicsTestHost.waitFor
import zenvedor.christmastree.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DialogHomeAdsTest {
    private val server = PicsTestHost.server()
    private val activity = PicsTestHost.activity()

    @After
    fun stopServer() = server.stop()

    @Test
    fun exitShowsTheHomeAdOnceItsPictureIsThere() {
        waitFor { File(activity.filesDir, ServerData.homeAdPicFile).exists() }

        ServerData.appExit(activity)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Snow Globe Live Wallpaper", dialog.findViewById<TextView>(R.id.adTitle)!!.text)
        // Until a choice is made in the dialog, exiting does not close the activity.
        assertFalse(activity.isFinishing)
        PicsTestHost.tap(dialog.findViewById(R.id.noHomeAds)!!)
        assertTrue(ServerData.homeAdsClicked.v)
        assertTrue(activity.isFinishing)
    }
}
