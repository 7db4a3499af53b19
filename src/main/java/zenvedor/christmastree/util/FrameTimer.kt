package zenvedor.christmastree.util

import kotlin.math.min

/**
 * Time between frames, counted in frames of a 60 Hz display: delta() gives 1 when a frame took
 * 1/60 s. A longer pause between two calls counts as at most four frames, so an animation that
 * starts after the view sat still does not jump to its end.
 */
class FrameTimer {
    private var last = System.nanoTime()

    fun delta(): Float {
        val now = System.nanoTime()
        val frames = (now - last) / 1_000_000_000f * 60f
        last = now
        return min(frames, 4f)
    }
}
