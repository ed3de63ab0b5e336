/*
 * Packs one login attempt into the body sent under the short name UserLogin: account, password,
 * type and extra go to keys a to d. The same four fields serve every login mode, and which of them
 * are empty depends on loginType. parseJson ignores any response.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录请求（账号密码、手机验证码、第三方、二维码登录共用）
 */
public class UserLoginReq implements JsonEntity {

    public static final String SHORT_NAME = "UserLogin";
    private final String KEY_ACCOUNT = "a";// 账号 / 手机号 / openid
    private final String KEY_PASSWORD = "b";// 密码 / token
    private final String KEY_TYPE = "c";// 登录类型
    private final String KEY_EXTRA = "d";// 短信验证码

    private String account;
    private String password;
    private int loginType;
    private String extra;

    /**
     * 构造函数。
     * @param account 账号（类型11为手机号，2/8为openid）
     * @param password 密码（类型11/2/8为空串）
     * @param loginType 登录类型
     * @param extra 附加信息（类型11为短信验证码）
     */
    public UserLoginReq(String account, String password, int loginType, String extra) {
        this.account = account;
        this.password = password;
        this.loginType = loginType;
        this.extra = extra;
    }

    @Override
    public JSONObject buildJson() {
        // With Android's org.json, putting a null string removes the key, so a null account,
        // password or extra is left out rather than sent as JSON null, while loginType is always
        // present.
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ACCOUNT, account);
            json.put(KEY_PASSWORD, password);
            json.put(KEY_TYPE, loginType);
            json.put(KEY_EXTRA, extra);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
