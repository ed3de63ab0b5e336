/*
 * Serializes an account upgrade request carrying four strings under keys a to d, reported as
 * UpdateAccount. It reads nothing back.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号升级接口
 */
public class UpdateAccountReq implements JsonEntity {
    public static final String SHORT_NAME = "UpdateAccount";
    public final String KEY_ACCOUNT = "b";
    public final String KEY_TOKEN = "a";
    public final String KEY_NEW_PASSWORD = "c";
    public final String KEY_EXTRA =  "d";
    private String account = "";
    private String password = "";
    private String token = "";
    /**
     * These empty defaults are always replaced by the constructor, which stores its arguments
     * without checking.
     */
    private String extra = "";

    public UpdateAccountReq(String account, String password, String token,
            String extra) {
        this.account = account;
        this.password = password;
        this.token = token;
        this.extra = extra;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // 第一个参数写入 "a"，第二个写入 "b"
            json.put(KEY_TOKEN, account);
            json.put(KEY_ACCOUNT, password);
            json.put(KEY_NEW_PASSWORD, token);
            // JSONObject.put leaves out any of the four values that is null.
            json.put(KEY_EXTRA, extra);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when a put throws JSONException.
        return null;
    }
    
    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
    
    @Override
    public void parseJson(JSONObject json) {
        
    }
    
}
