/*
 * Follows one tap on a server card. The tap opens the "showPreviewFrag" preview, selects item 2001
 * and makes the test server count one download. The packet is then fetched again through
 * PhotoLoader and unpacked with UnzipSP, which proves its instructions name the same item. The
 * server is stopped after each test.
 */
package app.photos

import app.billing.AppState
import app.billing.PhotoLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.pics.PicsTestHost
import ui.pics.PicsTestHost.waitFor
import zenvedor.christmastree.R
import zenvedor.christmastree.decoders.UnzipManagement
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServerItemTest {
    private val server = PicsTestHost.server()
    private val activity = PicsTestHost.activity()

    @After
    fun stopServer() = server.stop()

    @Test
    fun aTapDownloadsThePacketCountsItAndOpensThePreview() {
        AppState.clickBlockedUntil = 0
        // The card is the pictures list's second child, the one the server gives item 2001.
        val card = PicsTestHost.picsScreen(activity).getChildAt(1)

        card.findViewById<android.view.View>(R.id.image)!!.performClick()

        waitFor { activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") != null }
        assertEquals(2001, AppState.selectedItemId)
        // waitFor polls, because the download count reaches the server asynchronously.
        waitFor { server.count("incrementDownloads", 2001) == 1 }
        // The preview unpacks the downloaded packet, which the picture cache now holds.
        var packet: File? = null
        PhotoLoader.download(activity, 2001, 3, null, {}, { packet = it }, {}, {})
        waitFor { packet != null }
        // The error callback throws, so a file that fails to unpack fails the test instead of
        // leaving sp/mfiles empty.
        UnzipManagement.UnzipSP(activity).unzip(packet!!.path, false) { throw AssertionError("not a packet") }
        assertTrue(File(activity.filesDir, "sp/mfiles/p_inst.txt").readText().contains("\"id\": 2001"))
    }
}
