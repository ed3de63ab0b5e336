/*
 * Builds the pay result block sent to the server from values set one by one through setters;
 * parseJson does nothing because the block is write-only.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果记录，请求块 "PayRecord"：a 订单号，b 支付类型，c 状态（"0" 为已支付），d 结果码，e 结果信息，
 * f 金额，g paymentId（微信二维码轮询）。
 */
public class PayRecord implements JsonEntity {
    private final String keyOrderId = "a";
    private final String keyChargeType = "b";
    private final String keyStatus = "c";
    private final String keyResultCode = "d";
    private final String keyResultMessage = "e";
    private final String keyAmount = "f";
    private final String keyPaymentId = "g";

    private String orderId;
    private int chargeType;
    /**
     * Only status defaults to empty; the other strings start as null, and put drops a null value,
     * so an unset field is left out of the JSON instead of being sent as null.
     */
    private String status = "";
    private String resultCode;
    private String resultMessage;
    private String amount;
    /**
     * chargeType and paymentId are ints, so they are always written, as 0 when never set.
     */
    private int paymentId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(keyOrderId, orderId);
            json.put(keyChargeType, chargeType);
            json.put(keyStatus, status);
            json.put(keyResultCode, resultCode);
            json.put(keyResultMessage, resultMessage);
            json.put(keyAmount, amount);
            json.put(keyPaymentId, paymentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        return "PayRecord";
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
