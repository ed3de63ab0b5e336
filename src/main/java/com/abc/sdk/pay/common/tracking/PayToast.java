/*
 * Shows pay page messages, and remembers the last pay type in private shared preferences so the
 * next pay page can preselect it.
 */
package com.abc.sdk.pay.common.tracking;

import android.app.Activity;
import android.content.Context;

import com.abc.sdk.login.LoginActivity;

/**
 * 支付页的提示。show 可在任意线程调用，空消息不提示；调用方的 Context 都是 PayActivity。
 */
public class PayToast {
    private static final String PREFS = "abc_pay";
    private static final String KEY_LAST_PAY_TYPE = "last_pay_type";

    public static void show(Context ctx, String msg) {
        LoginActivity.showToast((Activity) ctx, msg);
    }

    /**
     * 上次使用的支付类型；没有记录时为 -1，不匹配任何类型。
     */
    public static int getLastPayType(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LAST_PAY_TYPE, -1);
    }

    /**
     * 记下下单所用的支付类型，下次打开支付页时默认选中它。
     */
    public static void saveLastPayType(Context ctx, int payType) {
        // apply writes to disk asynchronously, but a read in the same process right after this
        // call already sees the new value.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_PAY_TYPE, payType).apply();
    }
}
