/*
 * Reads one coupon from a response into fields exposed through getters; it writes no JSON, so
 * buildJson and getShortName return null.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * 优惠券：a id，b 金额（元），c 名称，d 生效日期，e 失效日期。
 */
public class Coupon implements JsonEntity {
    private final String keyId = "a";
    private final String keyAmount = "b";
    private final String keyName = "c";
    private final String keyStartDate = "d";
    private final String keyEndDate = "e";

    private String id = "";
    private int amount;
    private String name = "";
    private String startDate = "";
    private String endDate = "";

    public String getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString(keyId, "");
        // optInt coerces the value: 10.9 becomes 10, the string "5" becomes 5, and a missing or
        // non-numeric value becomes 0.
        amount = json.optInt(keyAmount, 0);
        name = json.optString(keyName, "");
        // Dates are kept as the raw strings received; no date parsing or range check is done here.
        startDate = json.optString(keyStartDate, "");
        endDate = json.optString(keyEndDate, "");
    }
}
