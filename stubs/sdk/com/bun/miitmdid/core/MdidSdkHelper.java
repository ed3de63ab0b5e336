/* Stand-in for the MIIT MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper): the real SDK asks
 * the phone maker's identifier service for OAID/VAID/AAID. No such service exists on this host,
 * so the stand-in answers as on an unsupported device: it returns DEVICE_NOT_SUPPORTED and tells
 * the listener OnSupport(false, null) at once, unless a test's own call to setIds gave it ids to report. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

    public static final int OK = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    /** The ids a test set (null: no identifier service). */
    private static IdSupplier supplier;

    /** For a test's own call: report these ids as a supporting device does; null oaid: unsupported again. */
    public static void setIds(final String oaid, final String vaid, final String aaid) {
        supplier = oaid == null ? null : new IdSupplier() {
            public String getOAID() { return oaid; }
            public String getVAID() { return vaid; }
            public String getAAID() { return aaid; }
        };
    }

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        IdSupplier ids = supplier;
        if (isLog) {
            Log.i("MdidSdk", ids == null ? "no device identifier service on this device" : "identifier service answered");
        }
        if (listener != null) {
            listener.OnSupport(ids != null, ids);
        }
        return ids == null ? DEVICE_NOT_SUPPORTED : OK;
    }
}
