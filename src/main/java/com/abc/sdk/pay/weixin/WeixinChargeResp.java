package com.abc.sdk.pay.weixin;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

public class WeixinChargeResp extends BaseResult {

    private final String keyTypeA = "a";
    private final String keyTypeB = "b";
    public String payInfo = "";
    public int payType = CHARGE_TYPE_DEFAULT;

    public static final int CHARGE_TYPE_LEGACY = 1;
    public static final int CHARGE_TYPE_DEFAULT = 2;
    public static final int CHARGE_TYPE_NATIVE = 3;

    public WeixinChargeResp() {

    }

    @Override
    public void parseJson(JSONObject json){
        if (null == json){
            return;
        }
        super.parseJson(json);
        JSONObject obj = json.optJSONObject("WxChargeResp");
        if (null != obj){
            payInfo = obj.optString(keyTypeB, "");
            payType = obj.optInt(keyTypeA, CHARGE_TYPE_DEFAULT);
        }
    }

}
