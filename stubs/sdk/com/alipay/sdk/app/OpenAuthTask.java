/* Stand-in for the Alipay SDK (com.alipay.sdk.app.OpenAuthTask): execute() opens Alipay's auth
 * page for the given URL and the answer comes back, on the main thread, through
 * Callback.onResult(resultCode, memo, data) with the auth code under "auth_code" in data.
 * There is no Alipay app here: by default the answer is 4001 "not installed" with an empty data
 * bundle. Only a test's own call setAnswer(authCode) makes the user agree: the answer is then 9000
 * with that auth code. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle data);
    }

    private static String answerAuthCode;

    public OpenAuthTask(Activity activity) {
    }

    /** For tests: Alipay is present and the user agrees, handing back authCode (null: absent again). */
    public static void setAnswer(String authCode) {
        answerAuthCode = authCode;
    }

    /**
     * In this stub, scheme, bizType and showLoading are ignored and no Alipay page opens, whereas
     * the real execute opens one.
     */
    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        final int resultCode;
        final String memo;
        final Bundle data = new Bundle();
        if (answerAuthCode == null) {
            resultCode = 4001;
            memo = "Alipay is not installed";
        } else if (params == null || params.get("url") == null || params.get("url").length() == 0) {
            resultCode = 4000;
            memo = "auth url is empty";
        } else {
            resultCode = 9000;
            memo = "success";
            data.putString("auth_code", answerAuthCode);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(resultCode, memo, data);
            }
        });
    }
}
