/*
 * Serializes a password change: the old and new passwords, account, token and type under keys a to
 * e, reported as UpdatePwd. parseJson reads nothing.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码接口
 */
public class UpdatePwdReq implements JsonEntity {
    public static final String SHORT_NAME = "UpdatePwd";
    public final String KEY_OLD_PASSWORD = "a"; //旧密码
    public final String KEY_NEW_PASSWORD = "b"; //新密码
    public final String KEY_ACCOUNT = "c"; //账号
    public final String KEY_TOKEN = "d"; //口令
    public final String KEY_TYPE =  "e";//类型
    private String oldPassword = "";
    private String newPassword = "";
    private String account = "";
    private String token = "";
    /**
     * This default of 1 is always replaced by the constructor's type.
     */
    private int type = 1;//类型

    /**
     * 构造函数。
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param account 账号
     * @param token 口令
     * @param type 类型
     */
    public UpdatePwdReq(String oldPassword, String newPassword,
            String account, String token, int type) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.account = account;
        this.token = token;
        this.type = type;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Fields are written in key order; a null string is left out because JSONObject.put
            // with null removes the key, while the type always appears as a number, such as "e":1.
            json.put(KEY_OLD_PASSWORD, oldPassword);
            json.put(KEY_NEW_PASSWORD, newPassword);
            json.put(KEY_ACCOUNT, account);
            json.put(KEY_TOKEN, token);
            json.put(KEY_TYPE, type);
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
