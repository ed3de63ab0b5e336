/*
 * Parses one payment method from the payment-list response and writes no JSON, so buildJson and
 * getShortName return null. Scalar fields fall back to 0 or empty strings. amountList and channels
 * stay null when their key is missing or JSON null, so callers must null-check those two.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.util.JsonParser;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 支付列表中的一种支付方式：a 支付类型，b 名称，c QQ 钱包 appId（类型 70），d 帮助信息（HTML），
 * e 可选金额（逗号分隔，每项末两位是分），f 价格通道数组（ChargeChannel，可无）。
 */
public class ChargeItem implements JsonEntity {
    private final String keyPayType = "a";
    private final String keyName = "b";
    private final String keyAppId = "c";
    private final String keyHelpInfo = "d";
    private final String keyAmountList = "e";
    private final String keyChannels = "f";

    private int payType;
    private String name = "";
    private String appId = "";
    private String helpInfo = "";
    private String amountList;
    public List<ChargeChannel> channels;

    public int getPayType() {
        return payType;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    public String getAmountList() {
        return amountList;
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
        payType = json.optInt(keyPayType, 0);
        name = json.optString(keyName, "");
        appId = json.optString(keyAppId, "");
        helpInfo = json.optString(keyHelpInfo, "");
        // amountList is kept as the raw string; no splitting or cents conversion is done here.
        amountList = json.isNull(keyAmountList) ? null : json.optString(keyAmountList);
        ChargeChannel[] list = json.isNull(keyChannels) ? null
                : JsonParser.arrayFromJson(ChargeChannel.class, json.optString(keyChannels));
        // Arrays.asList returns a fixed-size list, so adding or removing channels throws
        // UnsupportedOperationException.
        channels = list == null ? null : Arrays.asList(list);
    }
}
