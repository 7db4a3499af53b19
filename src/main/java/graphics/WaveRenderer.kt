package graphics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.sin

/**
 * The preview's loading animation on a width x height surface: a row of dots rising and falling in
 * a wave across its middle. onFail runs when a frame cannot be drawn.
 */
class WaveRenderer(private val width: Int, private val height: Int) {
    private val dot = Pixmap(1, 1, Pixmap.Format.RGBA8888).let {
        it.setColor(Color.WHITE)
        it.fill()
        Texture(it).also { _ -> it.dispose() }
    }
    private var phase = 0f

    fun draw(batch: SpriteBatch, onFail: () -> Unit) {
        try {
            phase += Gdx.graphics.deltaTime * 6f
            val size = width * 0.025f
            batch.begin()
            for (i in 0 until 7) {
                val x = width * 0.5f + (i - 3) * size * 2f - size * 0.5f
                val y = height * 0.5f + sin(phase - i * 0.8f) * size
                batch.draw(dot, x, y, size, size)
            }
            batch.end()
        } catch (e: RuntimeException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onFail()
        }
    }

    fun dispose() = dot.dispose()
}
