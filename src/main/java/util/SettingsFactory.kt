package util

import android.content.Context

/**
 * Holds the one instance of a class whose constructor takes a Context: the first call builds it
 * with the application context, every later call returns the same instance.
 */
open class SettingsFactory<T>(private val creator: (Context) -> T) {
    @Volatile
    private var instance: T? = null

    val isCreated: Boolean
        get() = instance != null

    /** The instance that an earlier call built. */
    val created: T
        get() = instance!!

    operator fun get(context: Context): T =
        instance ?: synchronized(this) {
            instance ?: creator(context.applicationContext ?: context).also { instance = it }
        }

    fun getInstance(context: Context): T = get(context)

    fun getPrefs(context: Context): T = get(context)
}
