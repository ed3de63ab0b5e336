/*
 * Serializes a recharge-detail request as three numbers: charge type, payment channel and amount,
 * under keys a, b and c.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值明细Req
 */
public class ChargeDetailReq implements JsonEntity {
    public static final String KEY_CHARGE_TYPE = "a";// chargeType
    public static final String KEY_PAY_CHANNEL = "b";// payChannel
    public static final String KEY_AMOUNT = "c";// 金额
    /**
     * This default of 1 is always replaced by the constructor argument.
     */
    private int chargeType = 1;
    /**
     * No constructor sets this field, so every request sends channel 6.
     */
    private int payChannel = 6;
    private int amount;
    
    /**
     * 构造函数。
     * @param chargeType chargeType
     * @param amount  金额
     */
    public ChargeDetailReq(int chargeType, int amount) {
        this.chargeType = chargeType;
        this.amount = amount;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // For example, new ChargeDetailReq(2, 100) builds {"a":2,"b":6,"c":100}.
            json.put(KEY_CHARGE_TYPE, this.chargeType);
            json.put(KEY_PAY_CHANNEL, this.payChannel);
            json.put(KEY_AMOUNT, this.amount);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    @Override
    public String getShortName() {
        return "ChargeDetail";
    }
    
    @Override
    public void parseJson(JSONObject json) {
        
    }
}
