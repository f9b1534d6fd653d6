/*
 * Reads the GPU's vendor and renderer strings. It creates a throwaway EGL display, an OpenGL ES 2
 * config and context, and a 1x1 pbuffer surface, makes them current on the calling thread, and
 * queries glGetString. It then tears all of these down. Both getters are synchronized and call
 * load, which runs this probe at most once per process; later calls return the cached strings.
 */
package com.wellevia.dfga.sdk.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/** The GPU's vendor and renderer, read once from a small off-screen GL context. */
public final class GpuInfo {
    private static String vendor;
    private static String renderer;

    private GpuInfo() {
    }

    public static synchronized String getVendor() {
        load();
        return vendor;
    }

    public static synchronized String getRenderer() {
        load();
        return renderer;
    }

    private static void load() {
        // vendor is set to "NULL" before probing, so a failed probe is never retried and later
        // calls return "NULL" at once.
        if (vendor != null) {
            return;
        }
        vendor = "NULL";
        renderer = "NULL";
        try {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return;
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE},
                    0, configs, 0, 1, count, 0);
            // count[0] holds the number of matching configs returned, which is 0 or 1 because only
            // one is requested.
            if (count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    // String.valueOf turns a null result from glGetString into the text null.
                    vendor = String.valueOf(GLES20.glGetString(GLES20.GL_VENDOR));
                    renderer = String.valueOf(GLES20.glGetString(GLES20.GL_RENDERER));
                    // The context is released from this thread before it is destroyed, so the
                    // destroy calls below take effect at once.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        } catch (Throwable t) {
            // no GL on this device (or host): the values stay "NULL"
            Logger.e("GpuInfo: " + t);
        }
    }
}
