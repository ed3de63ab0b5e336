/*
 * Parses the "ProtocolResp" section of a response and stores three URLs in SdkBaseInfo: "a" as the
 * private URL, "b" as the user agreement URL and "c" as the child rule URL. A missing or empty
 * value stores "", which clears the old URL, so PrivacyDialog then hides the link that depends on
 * it.
 */
package com.abc.sdk.privacy.response;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.login.flow.LoginApi;

import org.json.JSONObject;

public class ProtocolResponse extends BaseResult {

    private String accountKey = "a";
    private String sessionKey = "b";
    private String tokenKey = "c";
    private String account = "";
    private String session = "";
    private String token = "";

    @Override
    public String getShortName() {
        return "ProtocolResp";
    }

    @Override
    public JSONObject buildJson() {
        return super.buildJson();
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        if (jsonObject == null || jsonObject.equals("")) {
            return;
        }
        // opt returns null when the section is absent; in that case the method returns early and
        // the URLs already stored stay as they were.
        JSONObject refParam = (JSONObject) jsonObject.opt(getShortName());
        if (refParam == null || refParam.equals("")) {
            return;
        }
        account = refParam.optString(accountKey, "");
        if (LoginApi.context != null && !account.equals("")) {
            SdkBaseInfo.setPrivateUrl(LoginApi.context, account);
        } else {
            SdkBaseInfo.setPrivateUrl(LoginApi.context, "");
        }
        session = refParam.optString(sessionKey, "");
        if (LoginApi.context != null && !session.equals("")) {
            SdkBaseInfo.setUserAgreementUrl(LoginApi.context, session);
        } else {
            SdkBaseInfo.setUserAgreementUrl(LoginApi.context, "");
        }
        token = refParam.optString(tokenKey, "");
        if (LoginApi.context != null && !token.equals("")) {
            SdkBaseInfo.setChildRuleUrl(LoginApi.context, token);
        } else {
            SdkBaseInfo.setChildRuleUrl(LoginApi.context, "");
        }
    }
}
