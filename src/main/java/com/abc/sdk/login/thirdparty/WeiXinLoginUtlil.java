/*
 * Exchanges a WeChat OAuth authorization code for an access token and reports the outcome through
 * a WXStepCallBack. getWeiXinUionId builds the token URL. getWeixinUrlResult then runs doReust on
 * an AsyncTask worker thread and hands the response string back on the main thread. An inner
 * callback parses that string into AccessTokenResult and decides whether the step succeeded. The
 * caller's callback waits in the static unionIdCallBack between request and response, and both
 * result classes are flat holders whose fields default to empty strings.
 */
package com.abc.sdk.login.thirdparty;

import android.content.Context;
import android.os.AsyncTask;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.utils.ResUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeiXinLoginUtlil {

    /**
     * Written by getWeiXinUionId before the request starts and read only when the response
     * arrives; being static, it holds whichever callback was passed most recently.
     */
    private static WXStepCallBack unionIdCallBack;

    /** 微信开放平台接口地址；系统属性 abc.sdk.wxapi（如 http://127.0.0.1:18931/）设置时指向它 */
    public static final String WX_API_URL = System.getProperty("abc.sdk.wxapi", "https://api.weixin.qq.com/");

    /**
     * If any argument is null the method returns without ever invoking the callback. The app id
     * and secret are read from SdkSettings.token and SdkSettings.openId at call time and placed
     * unencoded into the query string.
     */
    public static void getWeiXinUionId(String authcode, final Context context, WXStepCallBack weiXinCallBack) {
        if (authcode == null || context == null || weiXinCallBack == null) {
            return;
        }
        unionIdCallBack = weiXinCallBack;
        String appid = SdkSettings.token;
        String secret = SdkSettings.openId;
        String code = authcode;
        String url = WX_API_URL + "sns/oauth2/access_token?appid=" + appid + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        getWeixinUrlResult(url, context, new WXStepCallBack() {
            @Override
            public void call(String content, boolean success) {
                String tips = content;
                boolean toContinue = true;
                // The request step always reports true, so this branch really depends on a
                // non-empty body and, below, on a parse with non-empty openid and access_token.
                // For example, a 404 yields "" and the caller gets "" with false. A reply lacking
                // openid is replaced by the localized abc_weixin_login_fail text, also with false.
                if (success && tips != null && tips.length() > 0) {
                    AccessTokenResult accessTokenResult = (AccessTokenResult) JsonParser.fromJson(AccessTokenResult.class, tips);
                    // The equals checks need non-null fields; the initializers are "" and
                    // parseJson only assigns optString results with a "" fallback.
                    if (accessTokenResult == null || accessTokenResult.openid.equals("") || accessTokenResult.access_token.equals("")) {
                        tips = ResourceHelper.getString(context, ResUtil.getStringId(context, "abc_weixin_login_fail"));
                        toContinue = false;
                    }
                } else {
                    toContinue = false;
                }
                // On success the raw JSON body is passed on, not the parsed object.
                unionIdCallBack.call(tips, toContinue);
            }
        });
    }

    /**
     * Returns "" for a null or empty URL, for any status other than 200, and when execute or
     * reading the entity throws, so callers see every failure as an empty string. It blocks on the
     * network, so it must run off the main thread.
     */
    private static String doReust(Context context, String weiXinUrl) {
        if (weiXinUrl == null || weiXinUrl.length() <= 0) {
            return "";
        }
        HttpClient client = NetworkUtil.createHttpClient(context);
        HttpGet request = new HttpGet(weiXinUrl);
        String result = "";

        try {
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static class AccessTokenResult implements JsonEntity {
        public String access_token = "";
        public String expires_in = "";
        public String refresh_token = "";
        public String openid = "";
        public String scope = "";
        public String errcode = "";
        public String errmsg = "";

        @Override
        public String getShortName() {
            return null;
        }

        @Override
        public JSONObject buildJson() {
            return null;
        }

        /**
         * A missing key, such as openid in an errcode/errmsg reply, leaves the field as "" rather
         * than null; a null object leaves all defaults untouched.
         */
        @Override
        public void parseJson(JSONObject json) {
            if (json == null) {
                return;
            }

            try {
                openid = json.optString("openid", "");
                access_token = json.optString("access_token", "");
                expires_in = json.optString("expires_in", "");
                refresh_token = json.optString("refresh_token", "");
                scope = json.optString("scope", "");
                errcode = json.optString("errcode", "");
                errmsg = json.optString("errmsg", "");
            } catch (Exception e) {
            }
        }


    }

    public static class UserInfoResult implements JsonEntity {
        public String openid = "";
        public String nickname = "";
        public String sex = "";
        public String province = "";
        public String city = "";
        public String country = "";
        public String headimgurl = "";
        public String privilege = "";
        public String unionid = "";
        public String errcode = "";
        public String errmsg = "";


        @Override
        public String getShortName() {
            return null;
        }

        @Override
        public JSONObject buildJson() {
            return null;
        }

        /**
         * Same rules as AccessTokenResult: absent keys become "", and privilege is kept in its
         * string form even when the value is an array.
         */
        @Override
        public void parseJson(JSONObject json) {
            if (json == null) {
                return;
            }

            try {
                openid = json.optString("openid", "");
                nickname = json.optString("nickname", "");
                sex = json.optString("sex", "");
                province = json.optString("province", "");
                city = json.optString("city", "");
                country = json.optString("country", "");
                headimgurl = json.optString("headimgurl", "");
                privilege = json.optString("privilege", "");
                unionid = json.optString("unionid", "");
                errcode = json.optString("errcode", "");
                errmsg = json.optString("errmsg", "");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives body or message text plus a flag; the inner step in getWeiXinUionId uses the flag
     * to tell its caller whether the flow continues.
     */
    public interface WXStepCallBack {
        void call(String content, boolean success);
    }

    /**
     * doInBackground runs doReust off the main thread, and onPostExecute, which AsyncTask runs on
     * the main thread, hands the result on. The flag is always true, so failure can only be read
     * from an empty result string.
     */
    private static void getWeixinUrlResult(final String url, final Context context, final WXStepCallBack callBack) {
        AsyncTask<Object, String, String> task = new AsyncTask<Object, String, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return doReust(context, url);
            }

            @Override
            protected void onPostExecute(String result) {
                callBack.call(result, true);
            }
        };
        task.execute();
    }

}
