/*
 * Holds a user's account, status and token, writing them under keys a, b and c and reading them
 * back from a JSON reply. There is no constructor, so a fresh object builds from the defaults: an
 * empty account, status 0 and a null token, which leaves "c" out.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查用户状态请求
 */
public class CheckUserStatusReq implements JsonEntity {
    public static final String SHORT_NAME = "CheckUserStatus";
    public static final String KEY_ACCOUNT = "a";// 用户账号
    public static final String KEY_STATUS = "b";// 用户状态
    public static final String KEY_TOKEN = "c";// 用户token
    private String account = "";// 用户账号
    private int status;// 用户状态
    private String token;// 用户token
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            
            json.put(KEY_ACCOUNT, this.account);
            json.put(KEY_STATUS, this.status);
            json.put(KEY_TOKEN, this.token);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    @Override
    public String getShortName() {
        
        return SHORT_NAME;
    }
    
    @Override
    public void parseJson(JSONObject json) {
        
        // A null object leaves every field unchanged.
        if (json == null)
            return;
        
        // Fields are assigned in order, so if getInt fails on a non-numeric "b", the account is
        // already updated while status and token keep their old values.
        try {
            // A missing or JSON-null key gives null for the strings and -1 for the status.
            this.account = json.isNull(KEY_ACCOUNT) ? null : json
                    .getString(KEY_ACCOUNT);
            this.status = json.isNull(KEY_STATUS) ? -1 : json
                    .getInt(KEY_STATUS);
            this.token = json.isNull(KEY_TOKEN) ? null : json
                    .getString(KEY_TOKEN);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
}
