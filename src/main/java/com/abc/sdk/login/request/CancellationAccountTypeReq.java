/*
 * Serializes the user's choice to cancel or restore an account, together with a reason, under keys
 * "a" and "b".
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户选择注销类型发送到服务器的bean
 */
public class CancellationAccountTypeReq implements JsonEntity {
    public static final String KEY_TYPE = "a"; //类型
    public static final String KEY_REASON = "b";  //原因

    /**
     * Values for the type argument; the constructor stores any int without checking.
     */
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_RESTORE = 2;

    private int type;
    private String reason;
    
    /**
     * 构造函数。
     * @param type 类型
     * @param reason 原因
     */
    public CancellationAccountTypeReq(int type,String reason) {
        this.type = type;
        this.reason = reason;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // The type is written as a number, so TYPE_RESTORE gives "a":2; a null reason leaves
            // "b" out.
            json.put(KEY_TYPE, this.type);
            json.put(KEY_REASON, reason);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only when a put throws JSONException.
        return null;
    }

    @Override
    public String getShortName() {
        return "CancellationAccountType";
    }

    @Override
    public void parseJson(JSONObject json) {}
}
