/*
 * Static helpers that check whether the client package is installed, open the market page for it,
 * and hand an order's pay string to it. Launch failures are logged, never thrown.
 */
package com.abc.sdk.pay.weixin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.abc.sdk.common.util.Logger;

/**
 * 微信客户端：是否安装、去安装、拉起支付。支付结果由广播
 * getPackageName()+PayActivity.WEIXIN_RESULT_RECEIVED（extras "RESULT"、"APP_SIGN"）送回 PayActivity。
 */
public class WeixinApkHelper {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinInstalled(Activity act) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; that is the
            // only path to false.
            act.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installWeixin(Activity act) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEIXIN_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            Logger.log("no market to install weixin");
        }
    }

    /**
     * 以订单的支付串（微信链接）拉起微信客户端。
     */
    public static void startPay(Activity act, WeixinCharge charge) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(charge.getPayInfo()));
        // Pinning the package means only that client may take the intent; if it is missing,
        // startActivity throws and the failure is only logged.
        intent.setPackage(WEIXIN_PACKAGE);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("weixin cannot handle " + charge.getPayInfo());
        }
    }
}
