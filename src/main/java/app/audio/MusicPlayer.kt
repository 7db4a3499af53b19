/*
 * Plays background music through a state machine that moves at most one step on each requestState
 * call, so callers must keep calling it. The idle step disposes any old track and picks silent or
 * loading. Loading starts a background load, ready starts playback, started turns on looping once
 * playback is confirmed, and playing watches for a track change, a reset flag or stopped playback.
 * A second coroutine, startStateLoop, pauses the music when calls stop arriving and moves the
 * machine back toward ready when they resume. Both share the fields below under the instance lock,
 * except the load coroutine, which writes music and state without it.
 */
package app.audio

import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import app.billing.AppPrefs
import app.billing.AppState
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import monitor.PlaybackMonitor
import util.SettingsFactory

class MusicPlayer private constructor(context: Context) : ContextWrapper(context) {

    companion object : SettingsFactory<MusicPlayer>(::MusicPlayer)

    private val settings = AppPrefs.Companion.get(context.applicationContext)
    private val monitor = PlaybackMonitor(context.applicationContext)
    private var job: Job? = null
    /**
     * Used both as the inactivity limit and as the loop's sleep: 250 ms while ready or playing,
     * and 750 ms after a pause.
     */
    private var fadeDelay = 250L
    private var loopRunning = false
    /**
     * Uptime of the latest requestState call, which the loop compares against fadeDelay.
     */
    private var lastChangeTime: Long = 0
    private var lastAutoPlay = false
    private var lastTrackIndex = 0

    /**
     * Ids follow declaration order, so s_idle is 0 and s_silent is 7.
     */
    private var nextStateId = 0
    private val s_idle = nextStateId++
    private val s_loading = nextStateId++
    private val s_starting = nextStateId++
    private val s_ready = nextStateId++
    private val s_started = nextStateId++
    private val s_playing = nextStateId++
    private val s_cooldown = nextStateId++
    private val s_silent = nextStateId++
    private var state = s_idle

    private var music: Music? = null
    /**
     * Returned by requestState; it is set false only when loading fails and set back to true on
     * the next call.
     */
    private var active = true

    // Polls the state until it becomes silent; pauses the music once requestState
    // has not been called within fadeDelay and resumes when it is called again.
    private fun startStateLoop() {
        CoroutineScope(Dispatchers.Default).launch {
            while (state != s_silent) {
                loopRunning = true
                // Taken under requestState's lock, so a track change or reset made there is not
                // overwritten by a transition decided on an older state.
                synchronized(this@MusicPlayer) {
                    when (state) {
                        s_playing -> {
                            // Example: with the last call at 1000 ms and fadeDelay at 250, the
                            // music pauses on the first check after 1250 ms.
                            if (SystemClock.uptimeMillis() > lastChangeTime + fadeDelay) {
                                state = s_cooldown
                                fadeDelay = 750
                                music?.pause()
                            }
                        }

                        s_cooldown -> {
                            // requestState has no cooldown branch, so calls made here only refresh
                            // lastChangeTime; a call within 750 ms sends the machine back to
                            // ready, and the next call restarts play there.
                            if (SystemClock.uptimeMillis() < lastChangeTime + fadeDelay) {
                                fadeDelay = 250
                                state = s_ready
                            }
                        }

                        s_ready -> {
                            if (SystemClock.uptimeMillis() > lastChangeTime + fadeDelay) {
                                state = s_cooldown
                                fadeDelay = 750
                                music?.pause()
                            }
                        }
                    }
                }
                // The sleep sits outside the synchronized block, so requestState is not blocked
                // while the loop waits.
                delay(fadeDelay)
            }
            // Clearing the flag after reaching silent lets the idle step start a fresh loop later.
            loopRunning = false
        }
    }

    /**
     * Storing 0 for the track and turning sound off makes later idle steps choose silent as well.
     */
    private fun applyFallback(track: Int) {
        settings.melodyPref.setValue(0, track)
        state = s_silent
        settings.soundPref.value = false
    }

    @Synchronized
    fun requestState(track: Int, auto: Boolean): Boolean {
        active = true
        lastChangeTime = SystemClock.uptimeMillis()

        when (state) {
            s_idle -> {
                music?.dispose()
                music = null
                state = when {
                    !settings.soundPref.value || settings.melodyPref.getValue(track) == 0 -> s_silent
                    else -> {
                        if (!loopRunning) startStateLoop()
                        s_loading
                    }
                }
            }

            s_loading -> {
                // Moving to starting before the launch means later calls match no branch until the
                // coroutine sets ready.
                state = s_starting
                job?.cancel()
                job = null
                job = CoroutineScope(Dispatchers.Default).launch {
                    try {
                        // The file comes from the stored melody value: value 3 loads
                        // sounds/m3.mp3.
                        music = Gdx.audio.newMusic(Gdx.files.internal("sounds/m${settings.melodyPref.getValue(track)}.mp3"))
                        state = s_ready
                        monitor.start()
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        // The fallback runs as a posted runnable on the Gdx application thread,
                        // not on this coroutine.
                        Gdx.app.postRunnable { applyFallback(track) }
                        active = false
                    }
                }
            }

            s_ready -> {
                music?.let {
                    if (!it.isPlaying) {
                        it.play()
                        // The next call confirms that playback really began; if it did not, the
                        // machine returns to idle.
                        state = s_started
                    } else {
                        state = s_playing
                    }
                }
            }

            s_started -> {
                music?.let {
                    if (it.isPlaying) {
                        it.isLooping = true
                        state = s_playing
                    } else
                        state = s_idle
                } ?: run {
                    state = s_idle
                }
            }

            s_playing -> {
                // lastTrackIndex starts at 0, so the first playing call with any other track
                // forces a reload through idle.
                if (track != lastTrackIndex) {
                    lastTrackIndex = track
                    state = s_idle
                }
                if (AppState.musicResetRequested) {
                    state = s_idle
                    AppState.musicResetRequested = false
                }
                if (!music!!.isPlaying) state = s_idle
                // The callback is registered on every playing call; when triggered, it turns the
                // melody and sound off and returns to idle, and the next call then chooses silent.
                monitor.setCallback {
                    settings.melodyPref.setValue(0, track)
                    settings.soundPref.value = false
                    state = s_idle
                }
            }

            s_silent -> {
                // Silent is left only through this reset flag, which is cleared once it has been
                // used.
                if (AppState.musicResetRequested) {
                    state = s_idle
                    AppState.musicResetRequested = false
                }
            }
        }
        lastAutoPlay = auto
        return active
    }
}
