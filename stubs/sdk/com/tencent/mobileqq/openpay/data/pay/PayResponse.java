/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.data.pay.PayResponse):
 * QQ's answer to a pay request. payByWeChat is set from the answer intent by OpenApiFactory. */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public boolean payByWeChat;

    public boolean isPayByWeChat() {
        return payByWeChat;
    }
}
