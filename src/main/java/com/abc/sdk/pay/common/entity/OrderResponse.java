/*
 * Reads the order block of an order reply into getter-only fields, one per single-letter key, plus
 * an optional nested QR code block. buildJson returns null because the block is parse-only.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.pay.qrcode.QrCodeResp;

import org.json.JSONObject;

/**
 * 下单应答块 "OrderResp"：a 订单号，b 状态（"success" 为已支付），c 支付宝订单串，d 充值卡网关参数，
 * e QQ 钱包预支付数据（PrepayOrder 的 JSON 对象），以及可选的二维码块 "AliQRCodeResp"（QrCodeResp）。
 */
public class OrderResponse implements JsonEntity {
    private final String keyOrderId = "a";
    private final String keyStatus = "b";
    private final String keyPayInfo = "c";
    private final String keyPayParams = "d";
    private final String keyPayData = "e";

    private String orderId = "";
    private String status = "";
    private String payInfo = "";
    private String payParams = "";
    /**
     * Unlike the other strings, this one has no empty default, so it stays null both before
     * parsing and when the key is absent.
     */
    private String payData;
    private QrCodeResp qrCodeResp;

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPayParams() {
        return payParams;
    }

    public String getPayData() {
        return payData;
    }

    public QrCodeResp getQrCodeResp() {
        return qrCodeResp;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return "OrderResp";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        orderId = json.optString(keyOrderId, "");
        status = json.optString(keyStatus, "");
        payInfo = json.optString(keyPayInfo, "");
        payParams = json.optString(keyPayParams, "");
        // isNull is true for a missing key as well as an explicit JSON null; either way payData
        // becomes null instead of the text "null" that optString would give.
        payData = json.isNull(keyPayData) ? null : json.optString(keyPayData);
        QrCodeResp qr = new QrCodeResp();
        // The QR block is looked up under its own short name, and qrCodeResp is only assigned when
        // that block exists, so on a fresh object a missing block leaves it null.
        JSONObject qrJson = json.optJSONObject(qr.getShortName());
        if (qrJson != null) {
            qr.parseJson(qrJson);
            qrCodeResp = qr;
        }
    }

    @Override
    public String toString() {
        return getShortName() + "{orderId=" + orderId + ", status=" + status + "}";
    }
}
