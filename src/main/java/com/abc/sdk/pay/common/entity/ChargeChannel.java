/*
 * Carries one price channel both ways: parseJson reads the id and price from a response, and
 * buildJson writes them back under keys a and b when the channel is sent in a request.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商支付的一个价格通道：a 通道 id，b 价格（元）。下单和上报结果时作为请求块 "ChargeChannel" 发出。
 */
public class ChargeChannel implements JsonEntity {
    private final String keyChannelId = "a";
    private final String keyPrice = "b";

    public String channelId = "";
    public double price;

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(keyChannelId, channelId);
            json.put(keyPrice, price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only logged, and the object is returned even if it is partly filled.
        return json;
    }

    @Override
    public String getShortName() {
        return "ChargeChannel";
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        channelId = json.optString(keyChannelId, "");
        // A missing or non-numeric price becomes 0. A NaN or infinite price makes buildJson's put
        // throw, which leaves key b out.
        price = json.optDouble(keyPrice, 0);
    }
}
