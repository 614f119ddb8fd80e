package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Host stand-in for the platform's EGLContextImpl, of which EGL10.EGL_NO_CONTEXT is one: the
 * platform one builds a native GL binding the host (Robolectric) lacks. Like the tests'
 * EGLContext, it comes first on the tests' classpath. It holds its handle and has no GL.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by handle alone, so any instance holding the same handle matches EGL_NO_CONTEXT.
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        // Folds both 32-bit halves of the handle, so equal handles always hash alike.
        return (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
