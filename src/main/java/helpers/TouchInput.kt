package helpers

import com.badlogic.gdx.Gdx

/**
 * Touches on the preview's surface, read once a frame against the width x height the scene was
 * built for: a touch beyond them means the surface has grown (onOutside), a surface with no size
 * that it is being made again (onLost).
 */
class TouchInput {
    fun update(width: Int, height: Int, onOutside: () -> Unit, onLost: () -> Unit) {
        if (Gdx.graphics.width == 0 || Gdx.graphics.height == 0) onLost()
        else if (Gdx.input.isTouched && (Gdx.input.x >= width || Gdx.input.y >= height)) onOutside()
    }
}
