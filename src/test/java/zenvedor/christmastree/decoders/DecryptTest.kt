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
            it.putNextEntry(ZipEntry("tree/tree.atlas"))
            it.write("atlas".toByteArray())
        }
        fun packet(zipBytes: ByteArray) = serialized(Packet(zipBytes.map { (it.toInt() xor 0x53).toByte() }.toByteArray()))
        AppState.Companion.setSourceType(0)

        val data = Decrypt().getRawUnzippedData(context, packet(zip.toByteArray()), 7, 1, 1080f, 1920f)
        assertEquals(7, data!!.id)
        assertEquals("house", data.instructions.layers[0].name)
        assertEquals(true, File(context.filesDir, "sp/mfiles/p_inst.txt").exists())
        // A file in a subfolder of the packet is written in that subfolder.
        assertEquals("atlas", File(context.filesDir, "sp/mfiles/tree/tree.atlas").readText())

        assertNull(Decrypt().getRawUnzippedData(context, serialized("not a packet"), 8, 1, 1080f, 1920f))
        // A packet whose zip is cut short in its second file is rejected, though its instructions
        // came out whole.
        assertNull(Decrypt().getRawUnzippedData(context, packet(zip.toByteArray().let { it.copyOf(String(it, Charsets.ISO_8859_1).indexOf("tree/tree.atlas") + 17) }), 9, 1, 1080f, 1920f))
    }
}
