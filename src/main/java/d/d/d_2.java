/*
 * Loads native library e at class initialization and declares two native methods.
 */
package d.d;

public class d_2 {
    static {
        System.loadLibrary("e");
    }
    public static native void a();

    public static native String d(String file);
}
