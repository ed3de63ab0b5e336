/*
 * Holds a QR code string taken from a JSON response: parseJson reads it under a fixed key and
 * defaults to empty, and getQrCode returns it. buildJson returns null, so the class is used only
 * for parsing.
 */
package com.abc.sdk.pay.qrcode;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * 支付宝二维码
 */
public class QrCodeResp implements JsonEntity {

    private final String key = "a";

    private String qrCode = "";


    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null)
            return;

        qrCode = json.optString(key, "");

    }

    public String getQrCode() {
        return this.qrCode;
    }

    @Override
    public String getShortName() {
        return "AliQRCodeResp";
    }
}
