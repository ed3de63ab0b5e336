/*
 * Serializes whether the terms marker should be shown, as 1 or 0 under key "a".
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条款标识请求
 */
public class ProtocolIdentifyReq implements JsonEntity {
    private String KEY_FLAG = "a";
    private int flag = 0;// true 为 1，false 为 0
    
    public ProtocolIdentifyReq(boolean showProtocolIdentify) {
        // true gives {"a":1} and false gives {"a":0}.
        if (showProtocolIdentify) {
            flag = 1;
        } else {
            flag = 0;
        }
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_FLAG, this.flag);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when the put throws JSONException.
        return null;
    }
    
    @Override
    public String getShortName() {
        return "ProtocolIdentifyReq";
    }
    
    @Override
    public void parseJson(JSONObject json) {}
}
