/*
 * buildJson returns a fresh empty object on every call under the short name ValidUser, and
 * parseJson reads nothing back.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * 验证用户请求（VALID_USER）。用户由请求里的会话标识，本请求没有自己的字段。
 */
public class ValidUserReq implements JsonEntity {
    public static final String SHORT_NAME = "ValidUser";

    @Override
    public JSONObject buildJson() {
        return new JSONObject();
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
