/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseResp): an answer of the
 * WeChat app, handed to IWXAPIEventHandler.onResp. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
