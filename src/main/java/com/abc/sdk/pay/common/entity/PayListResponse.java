/*
 * Reads the pay list block, keeping the charge and coupon arrays as raw JSON text for later
 * parsing and the help text as a string; buildJson returns null since the block is parse-only.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * 支付列表应答块 "PayListResp"：a 支付方式数组（ChargeItem），b 优惠券数组（Coupon，可无），c 帮助信息（HTML）。
 * 数组以 JSON 文本交给 JsonParser.arrayFromJson。
 */
public class PayListResponse implements JsonEntity {
    private final String keyChargeList = "a";
    private final String keyCouponList = "b";
    private final String keyHelpInfo = "c";

    private String chargeListJson;
    private String couponListJson;
    private String helpInfo;

    public String getChargeListJson() {
        return chargeListJson;
    }

    /**
     * 没有优惠券时为 null。
     */
    public String getCouponListJson() {
        return couponListJson;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "PayListResp";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or JSON-null array becomes null rather than the text "null"; a present array
        // is turned back into its JSON text by optString.
        chargeListJson = json.isNull(keyChargeList) ? null : json.optString(keyChargeList);
        couponListJson = json.isNull(keyCouponList) ? null : json.optString(keyCouponList);
        helpInfo = json.optString(keyHelpInfo, "");
    }
}
