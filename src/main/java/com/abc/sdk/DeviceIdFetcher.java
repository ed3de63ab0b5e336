/*
 * Fetches the OAID, VAID and AAID through the mdid library. fetchDeviceIds initializes the library
 * with this object as the listener; the library then calls OnSupport, which logs the three ids and
 * saves them to the DeviceIdStore singleton, where ABCSdkManager.getDivieceIds reads them.
 */
package com.abc.sdk;

import android.content.Context;
import android.util.Log;

import com.abc.sdk.common.util.DeviceIdStore;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class DeviceIdFetcher implements IIdentifierListener {

    private Context appContext = null;

    private int initMdidSdk(Context context) {
        MdidSdk mdidSdk = new MdidSdk();
        return mdidSdk.InitSdk(context, this);
    }

    private int initHelperSdk(Context context) {
        // The true flag is passed unchanged to MdidSdkHelper.InitSdk, and the returned code is
        // only logged, never acted on.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 提供获取统一身份证的方法
     * @param context
     */
    public void fetchDeviceIds(Context context) {
        long duration = System.currentTimeMillis();

        //初始化方法initMdidSdk和initHelperSdk二选其一
        int result =initHelperSdk(context);
        Log.e("idstext","getDeviceIds： "+result);
        long consumeTime = System.currentTimeMillis() - duration;
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(result));
    }

    /**
     * 获得各种设备识别码
     * @param supported 是否支持
     * @param idSupplier 设备识别码提供者，通过该接口获取oaid/vaid/aaid
     */
    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // A null supplier leaves the stored ids untouched; when supported is false, the ids are
        // still read and saved.
        if (idSupplier == null) {
            return;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(supported ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        String idsText = builder.toString();
        Log.e("idstext","idstext： "+idsText);
        // 保存结果到全局变量
        DeviceIdStore.getInstance().saveIds(oaid, vaid, aaid);

    }





}
