/* Stand-in for the Alipay SDK (com.alipay.sdk.app.AuthTask): authV2 is called on a worker thread
 * and returns the auth result as a map (resultStatus, result, memo) that AuthResult reads. There is
 * no Alipay app here, so the user never signs in: every call answers 6001 (cancelled). Nothing in
 * the SDK calls authV2 today, so it has no test setter. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Ignores both arguments and opens nothing; the real authV2 opens Alipay's auth page.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not installed; auth cancelled");
        return result;
    }
}
