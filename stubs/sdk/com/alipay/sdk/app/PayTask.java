/* Stand-in for the Alipay pay SDK (com.alipay.sdk.app.PayTask): pay() is called on a worker thread
 * with the order string the server gave and returns the result string
 * "resultStatus=XXXX;memo=...". There is no Alipay here: an empty order answers 4000 (order
 * error), any other order answers 6001 (user cancelled), unless a test has set another status
 * with setAnswer. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String answer = "6001";

    /**
     * The activity is ignored here, while the real PayTask uses it to show Alipay's payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus every later pay() answers (e.g. "9000"). */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus=4000;memo=order info is empty";
        }
        return "resultStatus=" + answer + ";memo=" + ("6001".equals(answer) ? "user cancelled" : "");
    }
}
