/* Stand-in for the Aipai RecNow screen-recorder SDK (com.aipai.recnow.RecNow): only the three
 * toolbar calls the floating menu makes. There is no recorder here; the stand-in keeps whether the
 * toolbar is enabled and logs each change. */
package com.aipai.recnow;

import android.util.Log;

public class RecNow {

    private static final String TAG = "RecNow";

    private static boolean toolbarEnabled = false;

    public static void enableToolbar() {
        toolbarEnabled = true;
        Log.i(TAG, "toolbar enabled");
    }

    /** The toolbar shows only once it has been enabled. */
    public static void showToolbar() {
        if (!toolbarEnabled) {
            Log.i(TAG, "showToolbar ignored: toolbar not enabled");
            return;
        }
        Log.i(TAG, "toolbar shown");
    }

    public static void hideToolbar() {
        Log.i(TAG, "toolbar hidden");
    }
}
