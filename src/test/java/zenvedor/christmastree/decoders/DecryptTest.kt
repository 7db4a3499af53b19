package zenvedor.christmastree.decoders

import app.billing.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DecryptTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun serialized(value: Any) = File(context.cacheDir, "packet").apply {
        ObjectOutputStream(outputStream()).use { it.writeObject(value) }
    }

    @Test
    fun aDownloadedPacketIsUnpackedAndReadAndABadOneIsRejected() {
        // A packet: the serialized Packet around a zip of the instructions, masked byte by byte.
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            it.putNextEntry(ZipEntry("p_inst.txt"))
            it.write(context.assets.open("0/p_inst.txt").readBytes())
        }
        val packet = serialized(Packet(zip.toByteArray().map { (it.toInt() xor 0x53).toByte() }.toByteArray()))
        AppState.Companion.setSourceType(0)

        val data = Decrypt().getRawUnzippedData(context, packet, 7, 1, 1080f, 1920f)
        assertEquals(7, data!!.id)
        assertEquals("house", data.instructions.layers[0].name)
        assertEquals(true, File(context.filesDir, "sp/mfiles/p_inst.txt").exists())

        assertNull(Decrypt().getRawUnzippedData(context, serialized("not a packet"), 8, 1, 1080f, 1920f))
    }
}
