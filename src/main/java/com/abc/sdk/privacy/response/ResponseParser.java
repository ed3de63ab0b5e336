/*
 * A BaseResult that passes the same JSON on to a ProtocolResponse, so parsing it stores the
 * protocol URLs as a side effect.
 */
package com.abc.sdk.privacy.response;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

public class ResponseParser extends BaseResult {

    ProtocolResponse response= new ProtocolResponse();

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        if (jsonObject == null) {
            return;
        }
        super.parseJson(jsonObject);
        response.parseJson(jsonObject);
    }
}
