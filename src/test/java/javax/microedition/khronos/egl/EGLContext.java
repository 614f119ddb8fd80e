package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Host stand-in for the platform's EGLContext, whose getEGL() needs a native library the host
 * (Robolectric) lacks. Robolectric loads javax.* classes from the plain classpath, where the
 * tests' classes come first, so this class replaces the platform one for the tests and the start
 * class; getEGL() hands out the EGL stand-in com.ixvovo.hostegl.HostEgl10. The app's code is
 * unchanged.
 */
public abstract class EGLContext {
    /**
     * One shared instance, since HostEgl10 keeps each thread's current context and surfaces in its
     * own fields.
     */
    private static final EGL EGL_INSTANCE = new com.ixvovo.hostegl.HostEgl10();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
