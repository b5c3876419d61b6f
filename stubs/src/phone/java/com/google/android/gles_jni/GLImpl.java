// Stand-in for the device's GLES binding (com.google.android.gles_jni.GLImpl). There is no GPU under
// Robolectric; this empty class stands before android-all's native one on the class path.
package com.google.android.gles_jni;

public class GLImpl {
}
