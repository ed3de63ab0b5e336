/*
 * Serializes a QR code login request: the scanned code, the client type and extra information
 * under keys a, b and c, reported as QrCodeLogin.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码登录
 */
public class QrCodeLoginReq implements JsonEntity {
    public static final String SHORT_NAME = "QrCodeLogin";
    private final String KEY_QR_CODE = "a";//  二维码
    private final String KEY_CLIENT_TYPE = "b";//  客户端类型
    private final String KEY_EXTRA = "c";//  附加信息
    public String qrCode;
    /**
     * This default of 1 is always replaced by the constructor's type.
     */
    public int clientType = 1 ;//客户端类型
    public String extra ;//  附加信息
    
    /**
     * 构造函数。
     * 
     * @param code 二维码
     * @param type 客户端类型
     * @param extra 附加信息
     */
    public QrCodeLoginReq(String code, int type, String extra) {
        this.qrCode = code;
        this.clientType = type;
        this.extra = extra;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Values go in as given; a null code or extra is left out, because JSONObject.put with
            // null removes the key.
            json.put(KEY_QR_CODE, qrCode);
            json.put(KEY_CLIENT_TYPE, clientType);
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
