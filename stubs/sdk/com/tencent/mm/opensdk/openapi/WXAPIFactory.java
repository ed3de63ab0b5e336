/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): makes the IWXAPI
 * handle. There is no WeChat app here: by default registerApp/sendReq answer false, the supported
 * API level is 0 and no answer ever comes back ("WeChat not installed"). Only a test's own call
 * setAnswer(errCode, authCode) makes WeChat present: each sendReq is then answered the way the
 * WeChat app answers, by starting <package>.wxapi.WXEntryActivity with the answer in the intent;
 * handleIntent reads it back and calls onResp with a SendAuth.Resp (carrying authCode when errCode
 * is ERR_OK) or a SendMessageToWX.Resp. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_stand_in_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_resp_err_code";
    private static final String EXTRA_CODE = "wx_stand_in_resp_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_resp_transaction";

    /** API level a present WeChat reports (what ABCWeiXinLoginActivity needs for sharing). */
    private static final int PRESENT_API_LEVEL = 0x21020001;

    private static boolean present = false;
    private static int answerErrCode;
    private static String answerAuthCode;

    private WXAPIFactory() {
    }

    /** For tests: WeChat is present and answers every request with errCode
     * (BaseResp.ErrCode.ERR_OK or ERR_USER_CANCEL); a sign-in answered ERR_OK carries authCode. */
    public static void setAnswer(int errCode, String authCode) {
        present = true;
        answerErrCode = errCode;
        answerAuthCode = authCode;
    }

    /** For tests: WeChat is absent again. */
    public static void clearAnswer() {
        present = false;
        answerAuthCode = null;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while the OpenSDK uses it to decide whether the WeChat app's
     * signature is verified.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return present && appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No req.checkArgs() runs here, unlike the OpenSDK, whose sendReq returns false for a
            // request that fails its own checks.
            if (!present || req == null || appId == null || appId.length() == 0) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, answerErrCode);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH && answerErrCode == BaseResp.ErrCode.ERR_OK) {
                answer.putExtra(EXTRA_CODE, answerAuthCode);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                resp = authResp;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            // Only onResp is ever called here; the OpenSDK's handleIntent also hands requests sent
            // by WeChat to onReq, and fills errStr and openId on the answer.
            handler.onResp(resp);
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return present ? PRESENT_API_LEVEL : 0;
        }
    }
}
