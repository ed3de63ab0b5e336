/* Stand-in for the MIIT MSA device-id SDK (com.bun.miitmdid.core.MdidSdk): the older entry point;
 * answers like MdidSdkHelper (no identifier service on this host). */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, false, listener);
    }
}
