/* Stand-in for the Tencent QQ wallet openpay SDK (com.tencent.mobileqq.openpay.api.IOpenApiListener):
 * receives QQ's answer to a pay request. */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
