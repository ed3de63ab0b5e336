/*
 * Serializes a third-party account binding request: the account, nickname and token returned by
 * the platform, plus the kind, under keys a to d. Nothing is parsed back.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方绑定信息请求
 */
public class BindInfoReq implements JsonEntity {
    public static final String SHORT_NAME = "BindInfo";
    public final String KEY_ACCOUNT = "a"; //平台返回的openid
    public final String KEY_NAME = "b"; //平台返回的昵称
    public final String KEY_TOKEN = "c";  //平台返回的access token
    public final String KEY_KIND = "d"; //类型
    public String bindAccount = ""; //平台返回的openid
    public String bindName = ""; //平台返回的昵称
    public String bindToken = "";  //平台返回的access token
    public int bindKind = 0; //类型
    /**
     * Values for the kind argument; the constructor accepts any int without checking.
     */
    public final static int TYPE_BIND = 1; //类型bind
    public final static int TYPE_UNBIND = 2;  //类型unbind
    
    /**
     * 构造函数。
     * @param account 平台返回的openid
     * @param name 平台返回的昵称
     * @param token  平台返回的access token
     * @param kind  绑定类型
     */
    public BindInfoReq(String account, String name, String token, int kind) {
        bindAccount = account;
        bindName = name;
        bindToken = token;
        bindKind = kind;
    }
    
    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
    
    @Override
    public void parseJson(JSONObject json) {
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // All four keys are written even when empty; a null string is left out, because
            // JSONObject.put with a null value removes the key.
            json.put(KEY_ACCOUNT, bindAccount);
            json.put(KEY_NAME, bindName);
            json.put(KEY_TOKEN, bindToken);
            // The kind is written as a number, so TYPE_UNBIND gives "d":2.
            json.put(KEY_KIND, bindKind);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when a put throws JSONException.
        return null;
    }
}
