package valsaVio.server

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Keeps the home-ad picture in filesDir/picAds.jpg, where decideAds looks for it.
 */
class DownloadHomeAdPic {

    fun saveAdPic(url: String, context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val client = HttpClient(CIO) {
                engine { https { trustManager = ServerData.generateTrustManager(context) } }
                expectSuccess = true
            }
            try {
                val bytes: ByteArray = client.get(url).body()
                // Written only once the whole picture has arrived, so a failed download leaves the
                // previous file.
                File(context.applicationContext.filesDir, ServerData.homeAdPicFile).writeBytes(bytes)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                client.close()
            }
        }
    }

    fun deleteAdPic(context: Context) {
        File(context.applicationContext.filesDir, ServerData.homeAdPicFile).delete()
    }
}
