/*
 * Copies bundled placeholder files into app storage, reads text from assets or app files, and
 * unpacks zip archives carried inside serialized packets. To extract a packet, readPacket
 * deserializes it from a stream through a reader that accepts only Packet and byte arrays.
 * applyXorMask then restores the packet bytes, which are read as a zip, and each file entry is
 * written through insideFolder so it lands under the target folder. Failures are printed and
 * recorded with Crashlytics; most methods then return null, while extractPacketFile reports them
 * through its error callback. The class keeps no state, so its methods can be called in any order.
 */
package app.billing

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zenvedor.christmastree.decoders.Packet
import net.lingala.zip4j.io.inputstream.ZipInputStream
import net.lingala.zip4j.model.LocalFileHeader
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

class AssetStorage {


    /**
     * Deserializes one Packet through the restricted reader and closes that reader. Any failure,
     * including a refused class or a failed cast, is recorded and yields null, so callers must
     * handle null.
     */
    private fun readPacket(stream: InputStream): Packet? {
        var packet : Packet?
        try {
            packetInputStream(stream).let { inObj ->
                packet = inObj.readObject() as Packet
                inObj.close()
            }
        }
        catch (ex : Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            packet = null
        }
        return packet
    }

    /**
     * Builds an ObjectInputStream whose resolveClass accepts only the Packet class and ByteArray,
     * so a stream that names any other class fails with InvalidClassException before that class is
     * loaded.
     */
    private fun packetInputStream(stream: InputStream): ObjectInputStream {
        return object : ObjectInputStream(stream) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                // ByteArray's JVM name is the array descriptor, so the packet's byte data is
                // allowed while any other type nested in the stream is refused.
                if (desc.name != Packet::class.java.name && desc.name != ByteArray::class.java.name) {
                    throw InvalidClassException(desc.name, "Unexpected class in packet")
                }
                return super.resolveClass(desc)
            }
        }
    }

    // An entry's file under folder, its subfolders made; an entry whose path leaves folder is refused.
    private fun insideFolder(folder: String, entryName: String): File {
        val file = File(folder, entryName)
        // Canonical paths resolve ".." segments, so folder /a/x with entry ../y becomes /a/y and
        // is refused. Appending the separator stops a sibling such as /a/x2 from passing the
        // prefix test for /a/x.
        if (!file.canonicalPath.startsWith(File(folder).canonicalPath + File.separator)) throw IOException("Entry outside its folder: $entryName")
        // The parent is never null here because the check above puts the file strictly below
        // folder.
        file.parentFile!!.mkdirs()
        return file
    }

    /**
     * XORs every byte with the same constant. XOR is its own inverse, so masking twice returns the
     * input; a byte equal to the constant becomes 0, and 0 becomes the constant again.
     */
    private fun applyXorMask(data : ByteArray) : ByteArray {
        return data.map { b ->

            ((b.toInt() xor 0x53).toByte())

        }.toByteArray()
    }


    /**
     * Copies the bundled dummy atlas to filesDir under fileName, creating filesDir if needed. It
     * returns true on success and null on any failure, never false.
     */
    fun writeDummyAtlas(c : Context, fileName : String) : Boolean? {
        var isExtract: Boolean?
        var outFile: FileOutputStream?
        var out: BufferedOutputStream?
        try {
            val dir : String = c.filesDir.absolutePath
            val rootDirectory = File(dir)
            if(!rootDirectory.exists()) {
                rootDirectory.mkdirs()
            }

            c.assets.open("dummies/dummy.atlas").use {
                it.readBytes().let { bytes ->
                    outFile = FileOutputStream(File(dir, fileName))
                    out = BufferedOutputStream(outFile)
                    out!!.write(bytes)
                    out!!.flush()
                    outFile!!.close()
                    out!!.close()

                    isExtract = true
                }
            }


        } catch (e : Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            isExtract = null

        }

        return isExtract

    }

    /**
     * Writes a placeholder image to filesDir under fileName. Type 3 copies the bundled KTX asset,
     * while types 1 and 2 encode a 1x1 ARGB bitmap as PNG or JPEG at quality 100. It returns true
     * on success and null on any failure.
     */
    fun writeDummyImage(c : Context, fileName : String, imageType : Int) : Boolean? {
        var isExtract: Boolean?
        var img: Bitmap?
        var out: FileOutputStream?
        try {
            val dir : String = c.filesDir.absolutePath
            val rootDirectory = File(dir)
            if(!rootDirectory.exists()) {
                rootDirectory.mkdirs()
            }

            // ImageType 1 = PNG
            // ImageType 2 = JPEG
            // ImageType 3 = KTX

            if(imageType == 3) {
                c.assets.open("dummies/dummy.ktx").use {
                    it.readBytes().let { bytes ->

                        val outFile = FileOutputStream(File(dir, fileName))
                        val out = BufferedOutputStream(outFile)

                        out.write(bytes)
                        out.flush()

                        outFile.close()
                        out.close()

                    }
                }
            } else {
                img = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)
                out = FileOutputStream(File(dir, fileName))

                // A type other than 1 or 2 reaching this branch matches no case, so the file is
                // created empty and the method still returns true.
                when (imageType) {
                    1 -> {
                        img.compress(
                            Bitmap.CompressFormat.PNG, 100, out)
                    }
                    2 -> {
                        img.compress(
                            Bitmap.CompressFormat.JPEG, 100, out)
                    }
                }
                out.flush()
                out.close()
                // Frees the bitmap's pixel memory once it has been encoded.
                img.recycle()
            }


            isExtract = true
        } catch (e : Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            isExtract = null
        }

        return isExtract

    }

    /**
     * Reads a whole asset as UTF-8 text through an 8192-character buffer. A missing asset or a
     * read error is recorded and yields null.
     */
    fun readAssetText(c : Context, f : String) : String? {
        var s: String?
        try {
            c.assets.open(f).let { inStr ->
                BufferedReader(
                    InputStreamReader(
                        inStr,
                        Charsets.UTF_8
                    ), 8192).use {
                        reader ->
                    s = reader.readText()
                }

                inStr.close()
            }

        }
        catch (ex : Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            s = null
        }

        return s
    }

    /**
     * Reads filesDir/folder/fileName as UTF-8 text. The return inside the let leaves the method
     * directly with the text, and a missing file or read error yields null.
     */
    fun readFileText(c : Context, folder: String, fileName: String) : String? {
        return try {

            c.applicationContext.filesDir.absolutePath.let { rootDir ->
                FileInputStream(File(rootDir + File.separator + folder, fileName)).let { instr ->
                    instr.bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() }
                        .let { s ->

                            instr.close()

                            return s
                        }
                }
            }

        }
        catch (ex : Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)

            return null
        }
    }

    /**
     * Unpacks the packet stored in the named asset into filesDir, or into filesDir/to when to is
     * not empty, creating that folder first. Only IOException is caught here, so any other
     * exception goes up to the caller.
     */
    fun extractAssetPacket(c : Context, asset : String, to : String) {

        // An empty to leaves the suffix empty, so files go straight into filesDir; to = "maps"
        // gives the suffix "/maps" and the folder filesDir/maps.
        val folder : String = when (to) {
            "" -> to
            else -> File.separator + to
        }

        c.filesDir.absolutePath.let { dir ->

            File (dir + folder).run {

                if(!this.exists()) {
                    this.mkdirs()
                }

            }

            try {

                // Inner vars.
                var packetEntry : Packet?
                var packetBytes : ByteArray
                var packetByteInStr : ByteArrayInputStream
                var packetBuffer : BufferedInputStream
                var zipBuffer: ZipInputStream
                var entryFile : FileOutputStream
                var entryBuffer : BufferedOutputStream
                var outBytes : ByteArray
                // Holds the count from each read, which is used to write only the filled part of
                // outBytes.
                var nLength : Int

                // Inner vals.
                val length = 4096
                // Current zip entry; nextEntry returns null after the last one, which ends the
                // loop below.
                var entry : LocalFileHeader?

                // Open up asset.
                c.assets.open(asset).apply {

                    // Read entry; the asset must hold a packet.
                    readPacket(this)!!.let { pkt ->

                        packetEntry = pkt

                        // Apply xor bytemask to the packet bytes.
                        packetBytes = applyXorMask(packetEntry!!.b)

                        // Create new in-mem data stream w/ these bytes.
                        packetByteInStr = ByteArrayInputStream(packetBytes)

                        // Create new buffer with these bytes stream in.
                        packetBuffer = BufferedInputStream(packetByteInStr)

                        // Create new zip buffer with these bytes stream in.
                        zipBuffer = ZipInputStream(packetBuffer)

                        // New BYTE read array
                        outBytes = ByteArray(length)

                        // First entry.
                        entry = zipBuffer.nextEntry

                        // Loop through all entries to do the below procedures.
                        while (entry != null) {

                            // If the entry is not a folder.
                            if(!entry!!.isDirectory) {

                                // New file output reference, in the entry's subfolder when it has one.
                                entryFile = FileOutputStream(insideFolder(dir + folder, entry!!.fileName))

                                // New buffer to write bytes into this file stream.
                                entryBuffer = BufferedOutputStream(entryFile)

                                // Read bytes thru zip entry and write into a new file output stream per entry extracted.
                                // Closing that extracted file's buffer stream closes its output stream too.
                                entryBuffer.use {
                                    // read returns only the current entry's bytes and -1 at its
                                    // end, so this loop stops for each entry and a single buffer
                                    // serves all of them.
                                    while ((zipBuffer.read(outBytes).also { nLength = it }) > 0) {
                                        entryBuffer.write(outBytes, 0, nLength)
                                        // Flushing after each chunk writes the data through to the
                                        // file as it is read, rather than only when the stream
                                        // closes.
                                        entryBuffer.flush()
                                    }
                                }
                            }
                            else {
                                // Directory
                                File(
                                    dir + folder + File.separator + entry!!.fileName
                                ).run {
                                    // Directory entries become folders here, but file entries also
                                    // create their own parent folders through insideFolder, so the
                                    // order of entries in the zip does not matter.
                                    if (!exists()) {
                                        mkdirs()
                                    }
                                }
                            }

                            // Get next entry. If it becomes null, stop loop.
                            entry = zipBuffer.nextEntry
                        }

                        // Close packet buffer.
                        packetBuffer.close()

                        // Close zip in-stream.
                        zipBuffer.close()
                    }
                }
            }
            catch (ex : IOException) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }

        }
    }

    /**
     * Works like extractAssetPacket, but reads the packet from the file at absPathFile and unpacks
     * it into absFolder, creating that folder if needed. error is invoked when the file holds no
     * packet or when an IOException occurs.
     */
    fun extractPacketFile(absPathFile: String, absFolder: String, isOwnPacket : Boolean, error: () -> Unit) {

        File(absFolder).run {

            if(!this.exists()) {
                this.mkdirs()
            }

            try {

                var packetEntry : Packet?
                var pXORedBytes : ByteArray
                var pXORBuffer : ByteArrayInputStream
                var pBuffer : BufferedInputStream
                var zipBuffer : ZipInputStream

                var nLength : Int
                var n : LocalFileHeader?

                var fOut: FileOutputStream
                var out: BufferedOutputStream

                // A missing file throws FileNotFoundException, which is an IOException, so it also
                // ends in the error callback.
                val instr = FileInputStream(File(absPathFile))

                // Read the packet; report an error if the file doesn't hold one.
                val pkt = readPacket(instr)
                // readPacket has already recorded the cause, so this branch only closes the input
                // and reports through error.
                if (pkt == null) {
                    instr.close()
                    error.invoke()
                    return
                }

                packetEntry = pkt

                // Apply xor bytemask to the packet bytes.
                pXORedBytes = applyXorMask(packetEntry!!.b)

                pXORBuffer = ByteArrayInputStream(pXORedBytes)

                pBuffer = BufferedInputStream(pXORBuffer)

                zipBuffer = ZipInputStream(pBuffer)

                // New BYTE read array
                val bytes = ByteArray(4096)

                // Entries are read in order, and nextEntry returns null after the last one.
                n = zipBuffer.nextEntry

                while (n != null) {

                    // If the entry is not a folder.
                    if(!n.isDirectory) {

                        fOut = FileOutputStream(insideFolder(absFolder, n.fileName))
                        out = BufferedOutputStream(fOut)

                        // Read bytes thru zip entry and write into a new file output stream per entry extracted.
                        // Closing out closes fOut too.
                        out.use {
                            // Each pass copies up to 4096 bytes of the current entry; read returns
                            // -1 at the entry's end, which ends the loop.
                            while ((zipBuffer.read(bytes).also { nLength = it }) > 0) {
                                out.write(bytes, 0, nLength)
                                out.flush()
                            }
                        }
                    }
                    else {
                        // Directory
                        File(
                            absFolder + File.separator + n.fileName
                        ).run {
                            if (!exists()) {
                                this.mkdirs()
                            }
                        }
                    }

                    // Get next entry. If it becomes null, stop loop.
                    n = zipBuffer.nextEntry
                }

                instr.close()
                pXORBuffer.close()
                pBuffer.close()
                // Closing these streams releases the in-memory packet copy along with the file
                // input.
                zipBuffer.close()

            }
            catch (ex : IOException) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                error.invoke()
            }

        }

    }


}
