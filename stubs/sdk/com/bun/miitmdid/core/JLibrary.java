/* Stand-in for the MIIT MSA device-id SDK (com.bun.miitmdid.core.JLibrary): the real entry loads
 * the SDK's native library. There is none here; the stand-in only logs the call. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    public static void InitEntry(Context context) {
        Log.i("MdidSdk", "JLibrary entry initialised (no native library in the stand-in)");
    }
}
