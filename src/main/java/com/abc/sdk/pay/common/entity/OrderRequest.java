/*
 * Serializes a card payment's number and password into a JSON block with single-letter keys; it is
 * write-only, so parseJson does nothing.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡下单时与 OrderIdRequest 一起发送的请求块 "OrderCard"：a 卡号，b 卡密。
 */
public class OrderRequest implements JsonEntity {
    private final String keyCardNumber = "a";
    private final String keyCardPassword = "b";

    private String cardNumber;
    private String cardPassword;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an unset number or password is left out
            // of the block rather than written as null.
            json.put(keyCardNumber, cardNumber);
            json.put(keyCardPassword, cardPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        return "OrderCard";
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
