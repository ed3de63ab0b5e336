/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.api.IOpenApi):
 * the four calls the pay pages make. The implementation is in OpenApiFactory. */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    /** Hands the order to mobile QQ; false when QQ is absent or the order is incomplete. */
    boolean execApi(PayApi api);

    /** Reads QQ's answer from the intent that came back on the callback scheme. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
