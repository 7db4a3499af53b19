package app.audio

import android.content.ContextWrapper
import app.billing.AppPrefs
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic
import com.badlogic.gdx.files.FileHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** There is no sound device here: the music only notes which file it plays and whether it plays. */
    private class Track(val file: FileHandle) : Music by MockMusic() {
        @Volatile
        var playing = false
        override fun play() { playing = true }
        override fun pause() { playing = false }
        override fun isPlaying() = playing
    }

    @Volatile
    private var track: Track? = null

    /** Frames keep coming for the given time while the wallpaper is visible. */
    private fun frames(millis: Int) = repeat(millis / 16) {
        MusicPlayer.get(context).requestState(0, true)
        ShadowSystemClock.advanceBy(Duration.ofMillis(16))
        Thread.sleep(16)
    }

    @Test
    fun theChosenMelodyPlaysWhileFramesComeAndStopsWhenTheyDont() {
        Gdx.files = DefaultAndroidFiles(context.assets, context as ContextWrapper, false)
        Gdx.audio = object : Audio by MockAudio() {
            override fun newMusic(file: FileHandle) = Track(file.apply { read().close() }).also { track = it }
        }
        AppPrefs.Companion.get(context).apply {
            soundPref.value = true
            melodyPref.setValue(3, 0)
        }

        frames(500)
        assertEquals("sounds/m3.mp3", track!!.file.path())
        assertTrue(track!!.playing)

        // The wallpaper is hidden: no frames, and the music pauses within the loop's 250 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        Thread.sleep(600)
        assertFalse(track!!.playing)

        // Shown again: it plays on once the loop notices the frames (every 750 ms while paused).
        frames(2000)
        assertTrue(track!!.playing)
    }
}
