/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.data.base.BaseResponse):
 * the answer fields the pay pages read. retCode 0 means success; anything else (default -1) is
 * cancelled or failed. */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public String apiName;
    public int retCode = -1;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
