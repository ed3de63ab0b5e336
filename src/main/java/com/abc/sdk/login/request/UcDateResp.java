/*
 * Reads two integers from a reply, dateFrom from key "a" and dateTo from key "b"; buildJson
 * returns null, so this object never builds JSON.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UcDate Resp
 */
public class UcDateResp implements JsonEntity {
    public static final String KEY_FROM = "a";// dateFrom
    public static final String KEY_TO = "b";// dateTo
    public int dateFrom = 0;// dateFrom
    public int dateTo = 0;// dateTo
    
    @Override
    public JSONObject buildJson() {
        return null;
    }
    
    @Override
    public String getShortName() {
        return "UcDateResp";
    }
    
    @Override
    public void parseJson(JSONObject json) {
        
        if (json == null)
            return;
        try {
            // getInt throws when a key is missing or not numeric; if "a" parses and "b" fails,
            // dateFrom is updated and dateTo keeps its previous value, which is 0 on a new object.
            dateFrom = json.getInt(KEY_FROM);
            dateTo = json.getInt(KEY_TO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
