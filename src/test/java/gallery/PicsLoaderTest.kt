/*
 * Checks the pictures screen's photos tab against two photo files that exist on disk and are named
 * in the saved list preference. It then clears one card and checks the list, the preference and
 * the file. A test server from PicsTestHost is made with each test instance and stopped after the
 * test.
 */
package gallery

import android.widget.RadioButton
import app.billing.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.pics.PicsTestHost
import zenvedor.christmastree.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PicsLoaderTest {
    private val server = PicsTestHost.server()
    private val activity = PicsTestHost.activity()

    @After
    fun stopServer() = server.stop()

    @Test
    fun thePhotosTabListsTheSavedPhotosAndDeletesOne() {
        val prefs = AppPrefs.Companion.get(activity)
        listOf("1.png", "2.png").forEach { File(activity.filesDir, it).writeBytes(ByteArray(1)) }
        prefs.myFilesListPref.value = "1.png, 2.png"
        val list = PicsTestHost.picsScreen(activity)

        activity.findViewById<RadioButton>(R.id.photosTab)!!.performClick()
        // The two listed photos plus one more card, which takes position 0.
        assertEquals(3, list.adapter!!.itemCount)

        // getChildAt finds children only after the list is laid out.
        PicsTestHost.layOut(list)
        // Child 1 is the card of 1.png, so after its clear only 2.png stays in the preference and
        // 1.png is gone from disk.
        PicsTestHost.tap(list.getChildAt(1).findViewById(R.id.clear)!!)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("2.png", prefs.myFilesListPref.value)
        assertFalse(File(activity.filesDir, "1.png").exists())
    }
}
