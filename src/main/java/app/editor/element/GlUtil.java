/*
 * Finds the largest texture size the GL driver supports. getMaxTextureSize returns the static
 * field when it holds a nonzero value; otherwise it queries again on every call. On API 21 and
 * later it opens a temporary EGL context. On older versions it calls glGetIntegerv, which depends
 * on a GL context already being current on the calling thread. A result of 0 falls back to 4096.
 */
package app.editor.element;

import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlUtil {
    public static int maxTextureSize;

    // Creates a temporary pbuffer context to read GL_MAX_TEXTURE_SIZE
    public static int queryEglMaxTextureSize() {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl10.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        egl10.eglChooseConfig(display, new int[]{EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE}, configs, 1, configCount);
        // The number of matching configs is not checked. If none match, configs[0] stays null.
        EGLConfig config = configs[0];
        // A 64×64 pbuffer only provides a surface that can be made current; nothing is drawn into
        // it.
        EGLSurface surface = egl10.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE});
        // Requests client version 1 to match the GLES10 query below.
        EGLContext context = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE});
        egl10.eglMakeCurrent(display, surface, surface, context);
        int[] size = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
        // Unbinds before destroying the surface and context, then terminates the display, tearing
        // down in reverse order of setup.
        egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroySurface(display, surface);
        egl10.eglDestroyContext(display, context);
        egl10.eglTerminate(display);
        return size[0];
    }

    public static int queryGlMaxTextureSize() {
        int[] size = new int[1];
        // With no current context the array keeps its initial 0, which getMaxTextureSize turns
        // into 4096.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
        return size[0];
    }

    public static int getMaxTextureSize() {
        if (maxTextureSize != 0) {
            return maxTextureSize;
        }
        int size = Build.VERSION.SDK_INT >= 21 ? queryEglMaxTextureSize() : queryGlMaxTextureSize();
        return size == 0 ? 4096 : size;
    }
}
