/*
 * Request entity "ProtocolIdentifyReq" with one int field "a", which is 1 when it is built with
 * true and 0 with false.
 */
package com.abc.sdk.privacy.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyReq
        implements JsonEntity {

    private int identifyFlag = 0;

    public IdentifyReq(boolean flag) {
        identifyFlag = flag ? 1 : 0;
    }

    @Override
    public String getShortName() {
        return "ProtocolIdentifyReq";
    }

    @Override
    public JSONObject buildJson() {
        // A JSONException yields null instead of a partial object.
        try {
            JSONObject root = new JSONObject();
            root.put("a", identifyFlag);
            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject root) {

    }
}
