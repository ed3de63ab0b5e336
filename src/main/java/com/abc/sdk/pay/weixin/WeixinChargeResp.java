/*
 * Parses a charge reply from JSON. After the base fields are read, the nested "WxChargeResp"
 * object supplies pay info, pay type and query URL under one-letter keys. The "OrderResp" block is
 * then handed to OrderResponse, which fills orderId and payStatus. A missing key or block leaves
 * each field at its empty-string or CHARGE_TYPE_DEFAULT start value.
 */
package com.abc.sdk.pay.weixin;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.pay.common.entity.OrderResponse;

import org.json.JSONObject;

public class WeixinChargeResp extends BaseResult {

    private final String keyPayType = "a";
    private final String keyPayInfo = "b";
    private final String keyQueryUrl = "c";
    public String payInfo = "";
    public String queryUrl = "";
    /** 订单号与支付状态（"success" 为已支付）取自 "OrderResp" 块 */
    public String orderId = "";
    public String payStatus = "";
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
            payInfo = obj.optString(keyPayInfo, "");
            payType = obj.optInt(keyPayType, CHARGE_TYPE_DEFAULT);
            queryUrl = obj.optString(keyQueryUrl, "");
        }
        // The order block is parsed even when "WxChargeResp" is absent, and OrderResponse receives
        // null when its short-name key is missing, because optJSONObject returns null for a
        // missing key.
        OrderResponse order = new OrderResponse();
        order.parseJson(json.optJSONObject(order.getShortName()));
        orderId = order.getOrderId();
        payStatus = order.getStatus();
    }

}
