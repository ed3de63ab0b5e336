/*
 * Serializes an anti-addiction kick request that carries one user id under key "a".
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷踢人请求
 */
public class KickAddictionUserReq implements JsonEntity {
    public static final String KEY_USER_ID = "a";  //用户id
    private int userId;
    
    /**
     * 构造函数。
     * @param userId  用户id
     */
    public KickAddictionUserReq(int userId) {
        this.userId = userId;
        
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // The id is written as a number, so new KickAddictionUserReq(42) builds {"a":42}.
            json.put(KEY_USER_ID, userId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when the put throws JSONException.
        return null;
    }
    
    @Override
    public String getShortName() {
        return "KickAddictionUserReq";
    }
    
    @Override
    public void parseJson(JSONObject json) {}
}
