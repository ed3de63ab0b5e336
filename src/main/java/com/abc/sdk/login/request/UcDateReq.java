/*
 * Wraps a single string under key "a" for a request reported as UcDateReq.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UcDate Req
 */
public class UcDateReq implements JsonEntity {
    public static final String KEY_DATA = "a";// data
    private String data;// data
    
    /**
     * 构造函数。
     * @param data data
     */
    public UcDateReq(String data) {
        this.data = data;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // A null data value leaves the object empty.
            json.put(KEY_DATA, data);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when the put throws JSONException.
        return null;
    }
    
    @Override
    public String getShortName() {
        return "UcDateReq";
    }
    
    @Override
    public void parseJson(JSONObject json) {
        
    }
}
