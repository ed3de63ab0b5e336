/*
 * Builds the JSON body for a splash advertisement request, writing the type and content under
 * short keys and leaving out either one when it is null or empty.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告开屏Req
 */
public class AdSplashPicReq implements JsonEntity {
    public static final String SHORT_NAME = "AdSplashPic";
    private final String KEY_TYPE = "a";
    private final String KEY_CONTENT = "b";
    private String type = "";
    private String content = "";
    
    /**
     * 构造函数。
     * @param type 类型
     * @param content 内容
     */
    public AdSplashPicReq(String type, String content) {
        this.type = type;
        this.content = content;
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // For example, type "" with content "x" gives {"b":"x"}, and both empty give {}.
            if (null != type && !"".equals(type)) {
                json.put(KEY_TYPE, type);
            }
            if (null != content && !"".equals(content)) {
                json.put(KEY_CONTENT, content);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Reached only when a put throws JSONException.
        return null;
    }
    
    @Override
    public String getShortName() {
        return SHORT_NAME;
    }
    
    /**
     * Nothing is read back; the object only serializes.
     */
    @Override
    public void parseJson(JSONObject json) {
    }
}
