package monitor

import android.content.Context
import android.media.AudioManager

/**
 * Watches the music's audio focus once playback has started: when another app takes the focus for
 * good (it starts its own music), the callback runs.
 */
class PlaybackMonitor(context: Context) : AudioManager.OnAudioFocusChangeListener {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var callback: () -> Unit = {}

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun start() {
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) callback()
    }
}
