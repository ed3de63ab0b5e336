/*
 * Serializes a game login request with a login flag under key "a" and a client flag under key "c";
 * no key "b" is written. The boolean constructors turn true into 1 and false into 0, while the int
 * constructor stores its value without checking and leaves the client flag at 1.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameLogin Req
 */
public class GameLoginReq implements JsonEntity {
    public static final String SHORT_NAME = "GameLogin";
    private final String KEY_FIRST = "a";// 登录标识
    private final String KEY_SECOND = "c";// 客户端标识
    public int loginFlag = 0;
    /**
     * Only the two-boolean constructor changes this from 1.
     */
    public int clientFlag = 1;// 客户端标识
    
    /**
     * 构造函数。
     * @param loginFlag  登录标识
     */
    public GameLoginReq(int loginFlag) {
        this.loginFlag = loginFlag;
    }
    /**
     * 构造函数。
     * @param loginFlag  true 为 1，false 为 0
     */
    public GameLoginReq(boolean loginFlag) {
        
        if (loginFlag) {
            this.loginFlag = 1;
            
        } else {
            this.loginFlag = 0;
        }
        
    }
    /**
     * 构造函数。
     * @param loginFlag  true 为 1，false 为 0
     * @param clientFlag true 为 1，false 为 0
     */
    public GameLoginReq(boolean loginFlag, boolean clientFlag) {
        
        // For example, new GameLoginReq(true, false) builds {"a":1,"c":0}.
        if (loginFlag) {
            this.loginFlag = 1;
            
        } else {
            this.loginFlag = 0;
        }
        if (clientFlag) {
            this.clientFlag = 1;
            
        } else {
            this.clientFlag = 0;
        }
    }
    
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_FIRST, this.loginFlag);
            json.put(KEY_SECOND, this.clientFlag);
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
