package helpers

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input

/**
 * The scene's sideways shift, in pixels, from turning the device about its vertical axis; none
 * while the gyroscope is not in use.
 */
class GyroInput {
    private var offset = 0f

    fun getOffset(): Float {
        if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Gyroscope)) {
            offset = (offset + Gdx.input.gyroscopeY * Gdx.graphics.deltaTime * Gdx.graphics.width * 0.05f)
                .coerceIn(-Gdx.graphics.width * 0.05f, Gdx.graphics.width * 0.05f)
        }
        return offset
    }
}
