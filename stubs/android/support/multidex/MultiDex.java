// Stand-in for the Android multidex support library (android.support.multidex), which isn't served.
// It loads an app's secondary dex files on old devices; on this host all classes are on the class
// path already, so install() has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    /**
     * Empty here; the library's install loads secondary dex files on old devices.
     */
    public static void install(Context context) {
    }
}
