package testing

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowGLES20
import org.robolectric.shadows.ShadowGLSurfaceView
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import javax.microedition.khronos.opengles.GL10

/**
 * The host's display for GL views, which Robolectric lacks (the device's EGL is the stand-in in
 * stubs/): once a GL view with a renderer is laid out, a thread of its own makes the surface at the
 * view's size and draws the renderer's frames at 60 Hz, until the view leaves its window or the
 * test its app. The GL calls go to Robolectric's GLES20.
 */
@Implements(GLSurfaceView::class)
class HostGLSurfaceView : ShadowGLSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView
    private val events = ConcurrentLinkedQueue<Runnable>()
    private var started = false

    @Implementation
    protected fun setRenderer(renderer: GLSurfaceView.Renderer) {
        val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, args ->
            if (method.name == "glGetString") GLES20.glGetString(args[0] as Int) else null
        } as GL10
        view.viewTreeObserver.addOnGlobalLayoutListener {
            if (!started && view.width > 0 && view.height > 0) {
                started = true
                val app = RuntimeEnvironment.getApplication()
                Thread({
                    var size = 0 to 0
                    renderer.onSurfaceCreated(gl, null)
                    while (view.isAttachedToWindow && RuntimeEnvironment.getApplication() === app) {
                        if (size != view.width to view.height) {
                            size = view.width to view.height
                            renderer.onSurfaceChanged(gl, size.first, size.second)
                        }
                        while (events.isNotEmpty()) events.poll()!!.run()
                        renderer.onDrawFrame(gl)
                        Thread.sleep(16)
                    }
                }, "GLThread").start()
            }
        }
    }

    @Implementation
    protected fun queueEvent(event: Runnable) {
        events.add(event)
    }

    @Implementation
    protected fun requestRender() {
    }

    @Implementation
    protected fun setRenderMode(mode: Int) {
    }
}

/**
 * GLES 2 names itself OpenGL ES 2.0 with no extensions, and reports every shader compiled and
 * linked also to the buffer calls that libGDX makes.
 */
@Implements(GLES20::class)
class HostGLES20 : ShadowGLES20() {
    companion object {
        @JvmStatic
        @Implementation
        fun glGetString(name: Int) = if (name == GLES20.GL_VERSION) "OpenGL ES 2.0" else ""

        @JvmStatic
        @Implementation
        fun glGetShaderiv(shader: Int, pname: Int, params: IntBuffer) {
            params.put(params.position(), if (pname == GLES20.GL_COMPILE_STATUS) 1 else 0)
        }

        @JvmStatic
        @Implementation
        fun glGetProgramiv(program: Int, pname: Int, params: IntBuffer) {
            params.put(params.position(), if (pname == GLES20.GL_LINK_STATUS) 1 else 0)
        }
    }
}
