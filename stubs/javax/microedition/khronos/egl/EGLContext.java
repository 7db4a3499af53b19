/*
 * Stand-in for the device's EGL (the platform's EGLContext, whose EGL is native code that this
 * host lacks). Its EGL answers the calls that libGDX makes while it checks for GLES 2 and makes
 * its view: a display, its initialisation, one config, its end. Any other call answers nothing;
 * the host draws the view's frames (the tests' testing.HostGLSurfaceView).
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() {
                        };
                    case "eglInitialize":
                    case "eglTerminate":
                        return true;
                    case "eglChooseConfig":
                        if (args[2] != null) ((EGLConfig[]) args[2])[0] = new EGLConfig() {
                        };
                        ((int[]) args[4])[0] = 1;
                        return true;
                    default:
                        return method.getReturnType() == boolean.class ? false
                                : method.getReturnType() == int.class ? 0 : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
