// Stand-in for the device's EGL binding (com.google.android.gles_jni.EGLImpl), which
// javax.microedition.khronos.egl.EGLContext creates outside Robolectric's sandbox. There is no display:
// every call does nothing and returns null, false or 0.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) { return false; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return false; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return null; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return null; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return null; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return null; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return false; }
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return false; }
	public EGLContext eglGetCurrentContext() { return null; }
	public EGLDisplay eglGetCurrentDisplay() { return null; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
	/**
	 * Gives null for any display, including EGL10.EGL_DEFAULT_DISPLAY, where the device's binding
	 * returns a display object.
	 */
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
	/**
	 * Gives 0 even when no error is pending, while the device's binding then reports
	 * EGL10.EGL_SUCCESS, so code that compares with EGL_SUCCESS sees a failure here.
	 */
	public int eglGetError() { return 0; }
	public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay d, int name) { return null; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
	public boolean eglReleaseThread() { return false; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglTerminate(EGLDisplay d) { return false; }
	public boolean eglWaitGL() { return false; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
