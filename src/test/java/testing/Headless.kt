package testing

import android.content.Context
import android.content.ContextWrapper
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/**
 * The wallpaper scene's renderer without a device's GL: libGDX's headless backend gives the
 * natives and the application; GL calls go to a stand-in that reports every shader compiled.
 */
object Headless {
    /** Frames last a 60th of a second; files come from the app's assets. */
    fun start(context: Context): HeadlessApplication {
        val app = HeadlessApplication(object : ApplicationAdapter() {})
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
            when {
                method.name == "glGetShaderiv" || method.name == "glGetProgramiv" -> {
                    (args[2] as IntBuffer).put(0, if (args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS) 1 else 0)
                    null
                }
                method.returnType == Int::class.javaPrimitiveType -> if (method.name == "glGetError") 0 else 1
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == String::class.java -> ""
                else -> null
            }
        } as GL20
        Gdx.gl20 = Gdx.gl
        Gdx.graphics = object : MockGraphics() {
            override fun getDeltaTime() = 1f / 60f
        }
        Gdx.files = DefaultAndroidFiles(context.assets, context as ContextWrapper, false)
        return app
    }
}
