/*
 * Serializes an account cancellation submission, with the account under key "a" and the
 * verification code under "b", reported as CancellationAccountSubmit. It reads nothing back.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送请求帐号注销请求
 */
public class CancellationAccountSubmitReq implements JsonEntity {
    public static final String KEY_ACCOUNT = "a"; //账号
    public static final String KEY_CODE = "b";  //验证码

    private String account;
    private String code;
    
    /**
     * 构造函数。
     * @param account 账号
     * @param code 验证码
     */
    public CancellationAccountSubmitReq(String account,String code) {
        this.account = account;
        this.code = code;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Both values are written as given; JSONObject.put leaves a null one out of the
            // object.
            json.put(KEY_ACCOUNT, account);
            json.put(KEY_CODE, code);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when a put throws JSONException.
        return null;
    }

    @Override
    public String getShortName() {
        return "CancellationAccountSubmit";
    }

    @Override
    public void parseJson(JSONObject json) {

    }
}
