/*
 * Drives ServerData against three sources: a stub server, a port where nothing listens, and a
 * config cached in the serverCommunication preferences. It checks the jsonStatus each run ends in
 * and the items it builds. Each test points the server.url system property at its source, calls
 * initialise, and polls until the status leaves its waiting states. @Before clears the static
 * preferences field and the status, and @After stops the server and restores the default address.
 */
package valsaVio.server

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ServerDataTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null

    @Before
    fun forgetLastRun() {
        // ServerData is one object for the whole sandbox: without its preferences it opens this
        // test's own on initialise.
        ServerData::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        ServerData.jsonStatus = ServerData.St.WaitingNewData
    }

    @After
    fun stopServer() {
        server?.stop()
        System.setProperty("server.url", "https://127.0.0.1:8443")
    }

    private fun waitWhileWaiting() {
        // Polling stops after 15 seconds at most, so a status stuck in a waiting state fails the
        // next assertion instead of hanging the run.
        val end = System.currentTimeMillis() + 15000
        while (ServerData.jsonStatus in listOf(ServerData.St.WaitingNewData, ServerData.St.OldDataWaitingNew) && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun fetchFillsConfigAndItemsAndCountsOneInstall() {
        server = StubServer(0).start()
        System.setProperty("server.url", server!!.url())

        ServerData.initialise(context)
        waitWhileWaiting()

        assertEquals(ServerData.St.NewData, ServerData.jsonStatus)
        assertEquals("Example Studio", ServerData.controlPojo!!.storeName)
        // The expected order takes the 1000 and 2000 groups in turn, one item of each, and ends
        // with what is left of the longer group: 1001, 2001, 1002, 2002, then 2003.
        assertEquals(listOf(1001, 2001, 1002, 2002, 2003), ServerData.items.map { it.id })
        assertEquals(1, server!!.count("incrementInstalls"))
        ServerData.increaseLikesFor(context, 2002)
        ServerData.increaseDownloadsFor(context, 1001)
        // The like and the download are sent without being awaited, so the test sleeps before it
        // counts the server's requests.
        Thread.sleep(3000)
        assertEquals(1, server!!.count("incrementLikes", 2002))
        assertEquals(1, server!!.count("incrementDownloads", 1001))
        println("ad pic exists: " + File(context.filesDir, ServerData.homeAdPicFile).length())
    }

    @Test
    fun noServerEndsNoData() {
        // A port just freed by closing the socket has no listener, so the fetch fails and no
        // cached config is there to fall back on.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("server.url", "https://127.0.0.1:$closedPort")

        ServerData.initialise(context)
        waitWhileWaiting()

        assertEquals(ServerData.St.NoData, ServerData.jsonStatus)
    }

    @Test
    fun aCachedConfigServesItsItemsWhenNoServerAnswers() {
        // More items of the 1000 group than of the 2000 group: the leftovers go at the end.
        context.getSharedPreferences("serverCommunication", Context.MODE_PRIVATE).edit()
            .putString("controlJsonString", """{"updatedItems": ["1001, a", "1002, b", "1003, c", "2001, d"]}""").commit()
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("server.url", "https://127.0.0.1:$closedPort")

        ServerData.initialise(context)
        waitWhileWaiting()

        assertEquals(ServerData.St.OldData, ServerData.jsonStatus)
        assertEquals(listOf(1001, 2001, 1002, 1003), ServerData.items.map { it.id })
    }
}
