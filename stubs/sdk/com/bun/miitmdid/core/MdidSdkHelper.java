/* Stand-in for the MIIT MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper): the real SDK asks
 * the phone maker's identifier service for OAID/VAID/AAID. No such service exists on this host,
 * so the stand-in answers as on an unsupported device: it returns DEVICE_NOT_SUPPORTED and tells
 * the listener OnSupport(false, null) at once. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static final int OK = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        if (isLog) {
            Log.i("MdidSdk", "no device identifier service on this device");
        }
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
