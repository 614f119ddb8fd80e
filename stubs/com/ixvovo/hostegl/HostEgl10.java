package com.ixvovo.hostegl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL 1.0 (javax.microedition.khronos.egl.EGL10), which the host
 * (Robolectric) lacks: the tests' stand-in javax.microedition.khronos.egl.EGLContext hands it
 * out from getEGL(). It keeps one display, one config, and the contexts and surfaces made current
 * per thread; every call succeeds and eglGetError always answers EGL_SUCCESS. Drawing itself goes
 * to the host's GLES20, which renders nothing.
 */
public class HostEgl10 implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };

    private final ThreadLocal<EGLContext> mCurrentContext = new ThreadLocal<EGLContext>();
    private final ThreadLocal<EGLSurface> mCurrentDraw = new ThreadLocal<EGLSurface>();
    private final ThreadLocal<EGLSurface> mCurrentRead = new ThreadLocal<EGLSurface>();

    /** A surface of a fixed size. */
    static final class Surface extends EGLSurface {
        final int width;
        final int height;

        Surface(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    static final class Context extends EGLContext {
        @Override
        public GL getGL() {
            // Gives null, unlike the platform's EGL contexts, whose getGL hands out a GL object.
            return null;
        }
    }

    private static int attrib(int[] attribs, int name, int fallback) {
        if (attribs != null) {
            for (int i = 0; i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
                if (attribs[i] == name) return attribs[i + 1];
            }
        }
        return fallback;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) {
        // Ignores the attribute list and always offers the single config with a count of 1, unlike
        // EGL, which returns only the configs matching the list, possibly none.
        return eglGetConfigs(display, configs, size, numConfig);
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) {
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // The share context and attribute list are ignored; in EGL they make contexts share
        // objects and choose settings such as the client version.
        return new Context();
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new Surface(attrib(attribs, EGL_WIDTH, 0), attrib(attribs, EGL_HEIGHT, 0));
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return new Surface(attrib(attribs, EGL_WIDTH, 0), attrib(attribs, EGL_HEIGHT, 0));
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        // The window is ignored and the size comes from EGL_WIDTH and EGL_HEIGHT in the list, else
        // 0, whereas EGL takes a window surface's size from the window itself.
        return new Surface(attrib(attribs, EGL_WIDTH, 0), attrib(attribs, EGL_HEIGHT, 0));
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        if (mCurrentContext.get() == context) mCurrentContext.remove();
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        if (mCurrentDraw.get() == surface) mCurrentDraw.remove();
        if (mCurrentRead.get() == surface) mCurrentRead.remove();
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
            case EGL_ALPHA_SIZE:
                value[0] = 8;
                break;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                break;
            case EGL_RENDERABLE_TYPE:
                value[0] = 4; // EGL_OPENGL_ES2_BIT
                break;
            case EGL_SURFACE_TYPE:
                value[0] = EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
                break;
            default:
                value[0] = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) {
        if (configs != null && size > 0 && configs.length > 0) {
            configs[0] = CONFIG;
        }
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = 1;
        }
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        EGLContext context = mCurrentContext.get();
        return context != null ? context : EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return mCurrentContext.get() != null ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface surface = readdraw == EGL_READ ? mCurrentRead.get() : mCurrentDraw.get();
        return surface != null ? surface : EGL_NO_SURFACE;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (context == EGL_NO_CONTEXT) {
            mCurrentContext.remove();
            mCurrentDraw.remove();
            mCurrentRead.remove();
        } else {
            mCurrentContext.set(context);
            mCurrentDraw.set(draw);
            mCurrentRead.set(read);
        }
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = attribute == EGL_CONFIG_ID ? 1 : 0;
        return true;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        switch (name) {
            case EGL_VENDOR:
                return "host";
            case EGL_VERSION:
                return "1.4";
            default:
                return "";
        }
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        Surface s = surface instanceof Surface ? (Surface) surface : null;
        if (attribute == EGL_WIDTH) {
            value[0] = s != null ? s.width : 0;
        } else if (attribute == EGL_HEIGHT) {
            value[0] = s != null ? s.height : 0;
        } else {
            value[0] = 0;
        }
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        mCurrentContext.remove();
        mCurrentDraw.remove();
        mCurrentRead.remove();
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // Posts nothing, unlike EGL, which posts a window surface's back buffer to its window.
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
