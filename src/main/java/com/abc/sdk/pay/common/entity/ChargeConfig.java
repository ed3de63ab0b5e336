/*
 * Collects the filter values for a payment-list request through setters and writes all five under
 * keys a to e when built; nothing is read back. Fields that are never set stay 0 or null. With
 * Android's org.json a null string removes its key, so an unset serverId, roleId or
 * telecomPayPropsId is absent from the object, while the two ints are always sent, at least as 0.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付列表的请求块 "ChargeConfig"。
 */
public class ChargeConfig implements JsonEntity {
    private final String keyCustomizedPrice = "a";
    private final String keyTelecomPayPropsId = "b";
    private final String keyServerId = "c";
    private final String keyRoleId = "d";
    private final String keyChargeSource = "e";

    private int customizedPrice;
    private String telecomPayPropsId;
    private String serverId;
    private String roleId;
    private int chargeSource;

    public void setCustomizedPrice(int customizedPrice) {
        this.customizedPrice = customizedPrice;
    }

    public void setTelecomPayPropsId(String telecomPayPropsId) {
        this.telecomPayPropsId = telecomPayPropsId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setChargeSource(int chargeSource) {
        this.chargeSource = chargeSource;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(keyCustomizedPrice, customizedPrice);
            json.put(keyTelecomPayPropsId, telecomPayPropsId);
            json.put(keyServerId, serverId);
            json.put(keyRoleId, roleId);
            json.put(keyChargeSource, chargeSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException here is only logged; the object built so far is still returned and is
        // never null.
        return json;
    }

    @Override
    public String getShortName() {
        return "ChargeConfig";
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
