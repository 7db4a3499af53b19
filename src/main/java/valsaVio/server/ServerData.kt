/*
 * Keeps the app's remote configuration, home-ad choice and per-item counters in one singleton
 * backed by a SharedPreferences file. initialise must run first: it sets the preferences that
 * every Mem* wrapper dereferences, installs a default TLS socket factory, restores the last saved
 * configuration into controlPojo and items, then calls fetchData. fetchData posts a one-time
 * install count and then queries every server at once. The first response to finish under the
 * mutex replaces the configuration, rebuilds items, refreshes the ad picture and cancels the
 * shared job to stop the other requests. jsonStatus records where the current data came from, and
 * appExit uses the saved ad link and counters to pick a dialog before finishing the activity.
 */
package valsaVio.server

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.billing.AppState
import app.billing.ScreenNavigator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import zenvedor.christmastree.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.InputStream
import java.net.ConnectException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@SuppressLint("StaticFieldLeak")
object ServerData {
    private const val getAppSettingsRoute = "/get/appSettings"
    private const val postUpdateRequestRoute = "/post/updateRequest"
    const val homeAdPicFile = "picAds.jpg"
    // The system property server.url (e.g. https://127.0.0.1:8443) stands for both servers on runs
    // on this machine.
    internal val serverUrls get() = System.getProperty("server.url")?.let { arrayOf(it) } ?: arrayOf(
        "https://203.0.113.1:8443",
        "https://203.0.113.2:8443"
    )
    /**
     * Codes returned by decideAds and matched in appExit.
     */
    private const val showRateUS = 1
    private const val showHomeAds = 2
    private const val showNothing = 3
    /**
     * Null until initialise runs, and every Mem* accessor uses !! on it, so touching any of them
     * earlier throws NullPointerException.
     */
    private var preferences: SharedPreferences? = null
    val lastHomeAdPicLink = MemS("lastHomeAdPicLink", null)
    /**
     * Keys are the name plus the item id. Each flag is set before its request is sent, so each id
     * is posted at most once even when the request fails.
     */
    private val downloadSentFor = MemMultiB("downloadSentFor", false)
    private val likeSentFor = MemMultiB("likeSentFor", false)
    /**
     * Cleared before the install post is sent, so the install counter is sent at most once per
     * installation, even if that post fails.
     */
    private val firstTimeInstall = MemB("firstTimeInstall", true)
    internal val controlJsonString = MemS("controlJsonString", null)
    /**
     * Once preferences is set, initialise does nothing until this deadline passes. Each run moves
     * it 10 seconds ahead.
     */
    private var reInitializeTime = System.currentTimeMillis() + 10000
    /**
     * decideAds sets this to 1 when a new ad link arrives, and initialise deletes the cache
     * directory while it reads 0.
     */
    val appStartCount = MemI("appStartCount_3", 0)
    val rateUsClicked = MemB("rateUsClicked", false)
    /**
     * Replaced by initialise from the saved JSON and by getAppConfig from a server response.
     */
    var controlPojo: AppConfigPojo? = null
    val items = mutableListOf<Items>()
    val itemLikeStatus = MemMultiB("itemLikeStatus", false)
    val previewSignature = MemMultiI("previewSignature", 0)
    val picSignature = MemMultiI("picSignature", 0)
    var interactedInside = false
    val homeAdsClicked = MemB("homeAdsClicked", false)
    /**
     * Becomes OldDataWaitingNew when saved JSON is restored, NewData when a response is applied,
     * and NoData or OldData when every request fails. PicsAlreadyShown stops getAppConfig from
     * rebuilding items.
     */
    var jsonStatus = St.WaitingNewData

    enum class St {
        NoData,
        WaitingNewData,
        OldDataWaitingNew,
        OldData,
        NewData,
        PicsAlreadyShown
    }

    /**
     * Exceptions of this type are left out of Crashlytics reporting in getAppConfig.
     */
    class CustomClientException(message: String) : Exception(message)

    /**
     * Writes go through apply(), so a read right after a set returns the new value while the disk
     * write finishes in the background.
     */
    class MemB(private val name: String, private val defBool: Boolean = false) {
        var v: Boolean
            get() = preferences!!.getBoolean(name, defBool)
            set(bol) = preferences!!.edit().putBoolean(name, bol).apply()
    }

    class MemI(private val name: String, private val defInt: Int = 0) {
        var v: Int
            get() = preferences!!.getInt(name, defInt)
            set(a) = preferences!!.edit().putInt(name, a).apply()
    }

    /**
     * For example, likeSentFor[1001] reads the key "likeSentFor1001".
     */
    class MemMultiB(private val name: String, private val def: Boolean) {
        // Per-index default stored under "<name>def<index>", falling back to def
        private fun defB(i: Int) = preferences!!.getBoolean(name + "def" + i, def)
        operator fun get(i: Int) = preferences!!.getBoolean(name + i, defB(i))
        fun put(value: Boolean, i: Int) =
            preferences!!.edit().putBoolean(name + i, value).apply()
    }

    class MemMultiI(private val name: String, private val defI: Int) {
        // Per-index default stored under "<name>def<index>", falling back to defI
        private fun defA(i: Int) = preferences!!.getInt(name + "def" + i, defI)
        private fun put(a: Int, i: Int) = preferences!!.edit().putInt(name + i, a).apply()
        operator fun get(i: Int) = preferences!!.getInt(name + i, defA(i))

        /**
         * Reads the stored value, or the per-index default, and stores it plus one. With no stored
         * value and defI 0, the first call writes 1.
         */
        fun increment(i: Int) {
            put(get(i) + 1, i)
        }
    }

    class MemS(private val name: String, private val defS: String? = null) {
        var v: String?
            get() = preferences!!.getString(name, defS)
            set(string) = preferences!!.edit().putString(name, string).apply()

        /**
         * Writes the default back and reports whether the value changed. A stored link with a null
         * default returns true, and an already-null value returns false.
         */
        fun reset(): Boolean {
            val a = v
            preferences!!.edit().putString(name, defS).apply()
            return v != a
        }
    }

    class Items(val id: Int, val name: String)
    /**
     * Returns one of the show codes. For example, a picture file on disk, the same link as last
     * time, no ad click and appStartCount 4 give showHomeAds, while appStartCount 5 falls through
     * to Rate Us or nothing.
     */
    private fun decideAds(context: Context): Int {

        val url = controlPojo?.homeAd?.adLinkPic

        /**
         * The saved link is compared before being overwritten. isNew and isSame are opposites when
         * a link is present, and both stay false when there is none.
         */
        var isNew = false
        var isSame = false
        if (url != null) {
            isNew = (url != lastHomeAdPicLink.v)
            isSame = (url == lastHomeAdPicLink.v)
            lastHomeAdPicLink.v = url
        } else lastHomeAdPicLink.reset()
        /**
         * Without the downloaded picture no ad can be shown, so only Rate Us or nothing is
         * possible.
         */
        val picFile = File(context.applicationContext.filesDir, homeAdPicFile)
        return if (!picFile.exists()) {
             if (interactedInside && !rateUsClicked.v) {
                 showRateUS
            } else showNothing
        } else {
            // A new link restarts the count at 1 and clears the click flag, so the ad shows right
            // away. If the picture file exists but the configuration has no link, nothing is
            // shown.
            if (isNew) {
                appStartCount.v = 1
                homeAdsClicked.v = false
                showHomeAds
            } else if (isSame) {
                // After the ad was clicked it is never offered again for the same link.
                if (!homeAdsClicked.v) {
                    if (isEvenStartCount()) {
                        showHomeAds
                    } else {
                        if (interactedInside && !rateUsClicked.v) {
                            showRateUS
                        } else showNothing
                    }
                } else {
                    if (interactedInside && !rateUsClicked.v) {
                        showRateUS
                    } else showNothing
                }

            } else showNothing
        }
    }

    /**
     * Example: 4 % 2 + 1 = 1 gives true, and 5 % 2 + 1 = 2 gives false. A negative odd count gives
     * -1 + 1 = 0, so it also returns false.
     */
    private fun isEvenStartCount(): Boolean {
        val number = appStartCount.v
        return number % 2 + 1 == 1
    }


    /**
     * In every branch the activity is finished only after any dialog ends: in the Rate Us case
     * through totalFinish, since the rated callback is empty. Before finishing, the screen is set
     * to lastFragment, and a null lastFragment leaves it unchanged.
     */
    fun appExit(activity: Activity, lastFragment: String? = null) {
        val appContext = activity.applicationContext
        when (decideAds(appContext)) {
            showRateUS -> {
                DialogRateUS().createDialog(activity, rated = {
                }, totalFinish = {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread {
                            lastFragment?.let {
                                ScreenNavigator.setCurrentScreen(it)
                            }
                            activity.finish()
                        }
                    }
                })
            }

            showHomeAds -> {
                DialogHomeAds().createDialog(activity) {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread {
                            lastFragment?.let {
                                ScreenNavigator.setCurrentScreen(it)
                            }
                            activity.finish()
                        }
                    }
                }
            }

            showNothing -> {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.runOnUiThread {
                        lastFragment?.let {
                            ScreenNavigator.setCurrentScreen(it)
                        }
                        activity.finish()
                    }
                }
            }
        }
    }


    // Trust manager that accepts the CA certificate bundled in res/raw
    internal fun generateTrustManager(context: Context): X509TrustManager {
        // The use block closes the raw stream, and only the first certificate in it is read.
        val inputStream: InputStream = context.resources.openRawResource(R.raw.extracas)
        val ca = inputStream.use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null parameters creates an empty key store, which must happen before an
        // entry can be added.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("ca", ca)

        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(keyStore)
        // The factory is built from a key store holding only the bundled certificate, so this
        // trust manager accepts only chains issuing from it and not the system roots.
        return tmf.trustManagers.first() as X509TrustManager

    }

    /**
     * Sends one request per server URL in sibling coroutines under requestJob, waits for all of
     * them, then closes the client it was given.
     */
    internal suspend fun getAppConfig(context: Context, client: HttpClient) {
        val mPackage = if (AppState.isDebug()) {
            "com.test.app"
        } else context.packageName

        // The mutex keeps two responses from changing controlPojo, items and jsonStatus at the
        // same time. The counter detects when every server has failed.
        val mutex = Mutex()
        val requestJob = Job()
        val failedRequestCounter = AtomicInteger(0)
        val scope = CoroutineScope(requestJob + Dispatchers.Default)

        val jobs = ArrayList<Job>(serverUrls.size)
        serverUrls.forEach { endPoint ->
            jobs.add(scope.launch {
                try {
                    // In debug builds only the first server is queried, and the skipped ones are
                    // not counted as failures.
                    if (AppState.isDebug() && endPoint != serverUrls[0]) {
                        return@launch
                    }
                    val response = client.get("$endPoint$getAppSettingsRoute") {
                        parameter("package", mPackage)
                        parameter("appVersion", AppState.versionCode())
                    }

                    // Drops this response if another one has already been applied and cancelled
                    // requestJob.
                    if (!isActive) return@launch

                    mutex.withLock {
                        val jsonFile: String = response.body()
                        val gson = Gson()

                        controlPojo = gson.fromJson(jsonFile, AppConfigPojo::class.java)

                        controlJsonString.v = jsonFile
                        if (jsonStatus != St.PicsAlreadyShown) {
                            items.clear()
                            val group1000 = arrayListOf<Items>()
                            val group2000 = arrayListOf<Items>()
                            // Each entry has the form "id, name". A non-numeric id or a missing
                            // name throws, which counts as a failed request. By then controlPojo
                            // and controlJsonString are already updated while items is only partly
                            // rebuilt.
                            controlPojo!!.updatedItems!!.forEach {
                                val data = it.split("\\s*,\\s*".toRegex())
                                val itemId = data[0].toInt()
                                val itemName = data[1]
                                when (itemId) {
                                    in 1000..1999 -> group1000.add(Items(itemId, itemName))
                                    in 2000..Int.MAX_VALUE -> group2000.add(Items(itemId, itemName))
                                }
                            }

                            // Items alternate between the 1000..1999 group and the 2000+ group,
                            // and leftover items of either group go at the end. For example,
                            // 1001,1002 and 2001,2002,2003 become 1001,2001,1002,2002,2003. IDs
                            // below 1000 are dropped.
                            repeat(group1000.size) {
                                items.add(group1000[it])
                                if (it < group2000.size) items.add(group2000[it])
                            }
                            repeat(group2000.size - group1000.size) {
                                items.add(group2000[it + group1000.size])
                            }
                        }

                        // The ad picture is saved when a link is present and deleted otherwise, so
                        // decideAds sees the file matching this configuration.
                        val url = controlPojo?.homeAd?.adLinkPic
                        if (url != null) {
                            DownloadHomeAdPic().saveAdPic(url, context)
                        } else {
                            DownloadHomeAdPic().deleteAdPic(context)
                        }
                        // Cancelling requestJob makes the other coroutines fail with
                        // CancellationException: they stop at their isActive check, or while
                        // waiting for the mutex.
                        jsonStatus = St.NewData
                        requestJob.cancel()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Cancellations are counted too, and handleServerError runs only when the
                    // count equals the number of servers.
                    if (failedRequestCounter.incrementAndGet() == serverUrls.size) handleServerError()
                    if (e !is CustomClientException && e !is CancellationException && e !is ConnectException) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            })
        }
        // The client is closed only after every request has ended, which is why fetchData runs
        // increaseInstalls before this method on the same client.
        jobs.joinAll()
        client.close()
    }

    /**
     * Falls back to OldData when a JSON from an earlier run is saved, otherwise to NoData.
     */
    internal fun handleServerError() {
        jsonStatus = if (controlJsonString.v == null) {
            St.NoData
        } else St.OldData
    }

    /**
     * No expectSuccess is set on this client, so an error status does not throw here. Only
     * transport errors reach the catch.
     */
    internal suspend fun increaseInstalls(c: Context, client: HttpClient) {
        if (firstTimeInstall.v) {
            try {
                val mPackage = if (AppState.isDebug()) {
                    "com.test.app"
                } else c.packageName

                firstTimeInstall.v = false
                client.post("${serverUrls[0]}$postUpdateRequestRoute") {
                    parameter("package", mPackage)
                    parameter("requestType", "incrementInstalls")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one client with a 6 second request timeout. The install post and the config fetch run
     * in sequence on it, and getAppConfig closes it at the end.
     */
    fun fetchData(c: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val client = HttpClient(CIO) {
                engine {
                    https {
                        trustManager = generateTrustManager(c)
                    }
                }
                install(HttpTimeout) {
                    requestTimeoutMillis = 6000
                }
            }
            increaseInstalls(c, client)
            getAppConfig(c, client)
        }
    }

    /**
     * This client sets expectSuccess, so error statuses throw and are printed. Because the flag
     * was set before the request, a failed download count is not retried.
     */
    fun increaseDownloadsFor(c: Context, itemId: Int) {
        if (!downloadSentFor[itemId]) {
            downloadSentFor.put(true, itemId)
            CoroutineScope(Dispatchers.IO).launch {
                val mPackage = if (AppState.isDebug()) {
                    "com.test.app"
                } else c.packageName

                val client = HttpClient(CIO) {
                    engine { https { trustManager = generateTrustManager(c) } }
                    expectSuccess = true
                }
                try {
                    client.post("${serverUrls[0]}$postUpdateRequestRoute") {
                        parameter("package", mPackage)
                        parameter("requestType", "incrementDownloads")
                        parameter("itemId", itemId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                client.close()
            }
        }
    }

    /**
     * Same flow as increaseDownloadsFor but with the incrementLikes request type and the
     * likeSentFor flags.
     */
    fun increaseLikesFor(c: Context, itemId: Int) {
        if (!likeSentFor[itemId]) {
            likeSentFor.put(true, itemId)
            CoroutineScope(Dispatchers.IO).launch {
                val mPackage = if (AppState.isDebug()) {
                    "com.test.app"
                } else c.packageName
                val client = HttpClient(CIO) {
                    engine { https { trustManager = generateTrustManager(c) } }
                    expectSuccess = true
                }
                try {
                    client.post("${serverUrls[0]}$postUpdateRequestRoute") {
                        parameter("package", mPackage)
                        parameter("requestType", "incrementLikes")
                        parameter("itemId", itemId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                client.close()
            }
        }
    }

    /**
     * Repeated calls within 10 seconds of the last run are skipped. A run reloads the preferences,
     * restores any saved configuration and starts a new fetch.
     */
    fun initialise(c: Context) {
        if (preferences == null || System.currentTimeMillis() > reInitializeTime) {
            reInitializeTime = System.currentTimeMillis() + 10000
            preferences = c.getSharedPreferences("serverCommunication", Context.MODE_PRIVATE)
            // Glide fetches the app's pictures through HttpsURLConnection: it trusts the same CA.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(generateTrustManager(c)), null) }.socketFactory)
            // The cache directory is wiped only while appStartCount still reads 0.
            if (appStartCount.v == 0) {
                val cacheDir = c.cacheDir
                cacheDir.deleteRecursively()
            }

            // Rebuilds items from the saved JSON using the same interleaving as getAppConfig, but
            // with no PicsAlreadyShown check. jsonStatus then shows that fresh data is still
            // awaited.
            controlJsonString.v?.let {
                val gson = Gson()
                controlPojo = gson.fromJson(it, AppConfigPojo::class.java)

                items.clear()
                val group1000 = arrayListOf<Items>()
                val group2000 = arrayListOf<Items>()
                controlPojo!!.updatedItems!!.forEach {
                    val data = it.split("\\s*,\\s*".toRegex())
                    val itemId = data[0].toInt()
                    val itemName = data[1]
                    when (itemId) {
                        in 1000..1999 -> group1000.add(Items(itemId, itemName))
                        in 2000..Int.MAX_VALUE -> group2000.add(Items(itemId, itemName))
                    }
                }

                repeat(group1000.size) {
                    items.add(group1000[it])
                    if (it < group2000.size) items.add(group2000[it])
                }
                repeat(group2000.size - group1000.size) {
                    items.add(group2000[it + group1000.size])
                }
                jsonStatus = St.OldDataWaitingNew
            }
            fetchData(c)
        }
    }
}
