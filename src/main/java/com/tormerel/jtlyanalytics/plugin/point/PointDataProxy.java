/*
 * The contract through which the host app supplies device and user identifiers on demand, each
 * read with a Context; there are no default methods, so an implementation must answer all eight.
 */
package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;

/**
 * 由接入的应用提供打点所需的设备与用户信息。
 */
public interface PointDataProxy {

    String getCurrentImei(Context context);

    String getFirstUUID(Context context);

    String getIMSI(Context context);

    String getNetworkTypeName(Context context);

    String getPhoneMod(Context context);

    String getUserAccount(Context context);

    int getUserId(Context context);

    String getWebViewUA(Context context);
}
