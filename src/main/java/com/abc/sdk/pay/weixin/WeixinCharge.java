/*
 * getChargeUrl and getPayUrl test the same payType field, so at most one of them is non-null.
 * getPayInfo returns payInfo whatever the type.
 */
package com.abc.sdk.pay.weixin;

/**
 * 一次微信支付：由下单应答的 payType 决定拉起方式——LEGACY 用网页收银台（chargeUrl），
 * DEFAULT 用 H5 支付页（payUrl），NATIVE 交给微信客户端（payInfo）。extraData 是订单号。
 */
public class WeixinCharge {
    private final WeixinChargeResp resp;
    /**
     * Comes from the caller, not from the reply.
     */
    private final int chargeType;

    public WeixinCharge(WeixinChargeResp resp, int chargeType) {
        this.resp = resp;
        this.chargeType = chargeType;
    }

    public String getChargeUrl() {
        return resp.payType == WeixinChargeResp.CHARGE_TYPE_LEGACY ? resp.payInfo : null;
    }

    public String getPayUrl() {
        return resp.payType == WeixinChargeResp.CHARGE_TYPE_DEFAULT ? resp.payInfo : null;
    }

    /**
     * 交给微信客户端的支付串（NATIVE）。
     */
    public String getPayInfo() {
        // There is no payType check here, unlike the two URL getters.
        return resp.payInfo;
    }

    public String getQueryUrl() {
        return resp.queryUrl;
    }

    public int getChargeType() {
        return chargeType;
    }

    public String getExtraData() {
        return resp.orderId;
    }
}
