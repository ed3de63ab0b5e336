/*
 * Runs WeChat login and webpage sharing, and receives WeChat's replies in this activity through
 * IWXAPIEventHandler. Login starts in regAppToWeiXin, which records the caller in the static
 * mActivity and sends an auth request. WeChat later opens this activity: onCreate or onNewIntent
 * hands the intent to handleIntent, and onResp exchanges the auth code through WeiXinLoginUtlil,
 * after which loginABC logs in to the account server with the openid. Sharing goes through share,
 * which uses a cached 150x150 thumbnail from external storage or downloads one with ImageLoadTask
 * before showToWeiXin sends the message. The static mActivity is shared by both flows and decides
 * how an auth reply is handled, and finish clears it.
 */
package com.abc.sdk.login.thirdparty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.utils.ResUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信登录与分享，并处理微信的回调
 */
public class ABCWeiXinLoginActivity extends Activity implements
        IWXAPIEventHandler {

    /**
     * Lowest getWXAppSupportAPI value at which share goes ahead; below it share only shows a toast
     * and sends nothing.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Created in onCreate with SdkSettings.token and reused by onNewIntent for later intents
     * delivered to the same instance.
     */
    private static IWXAPI mApi;

    /**
     * The activity that started the current login or share. onResp treats an auth reply as a login
     * only when this is a LoginActivity, and finish resets it to null.
     */
    private static Activity mActivity;

    /**
     * 使用微信openid登录
     *
     * @param access_token_result 通过微信登陆获取到的access_token
     */
    private void loginABC(final WeiXinLoginUtlil.AccessTokenResult access_token_result) {
        // A null result or an empty openid cannot be sent to the account server, so the flow ends
        // here: failure toast, the caller's waiting dialog closed, this activity finished.
        if (access_token_result == null
                || access_token_result.openid == null
                || access_token_result.openid.length() <= 0) {
            makeResToast("abc_weixin_login_fail");
            if (mActivity != null && mActivity instanceof LoginActivity) {
                ((LoginActivity) mActivity).cancelWaitingDialog();
            }
            finish();
            return;
        }
        // The openid goes as the account argument with an empty second argument. The callback
        // finishes this activity whatever the outcome, so the activity stays open until the server
        // answers.
        LoginRequester.requestAccountLogin(this, false, 8, new LoginRequester.ResultCallback() {
            @Override
            public void call(LoginResult result, int fn, boolean isLoginSuccess, String m) {
                // A success with a null result is reported by toasting m instead of notifying
                // LoginActivity. On failure the dialog is closed and m is shown.
                if (isLoginSuccess && mActivity != null && mActivity instanceof LoginActivity) {
                    ((LoginActivity) mActivity).cancelWaitingDialog();
                    if (result != null) {
                        LoginActivity.notifyLoginSucceeded(mActivity, result, fn);
                    } else {
                        makeToast(m);
                    }
                } else {
                    if (mActivity instanceof LoginActivity) {
                        ((LoginActivity) mActivity).cancelWaitingDialog();
                    }
                    makeToast(m);
                }
                finish();
            }
        }, access_token_result.openid, "");
    }

    private void makeResToast(final String paramResName) {
        // Posted with runOnUiThread so the toast helpers can be called from any thread, including
        // the login callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // paramResName is a string resource name, resolved to its id through ResUtil when
                // the toast is shown.
                Toast.makeText(ABCWeiXinLoginActivity.this, ResUtil.getStringId(ABCWeiXinLoginActivity.this.getBaseContext(), paramResName), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void makeToast(final String paramString) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ABCWeiXinLoginActivity.this, paramString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转微信授权登陆
     *
     * @param activity 父activity
     */
    public static void regAppToWeiXin(Activity activity) {
        // Stored statically because the reply arrives later in this activity, not in the caller,
        // and onResp needs the caller to close its dialog and report the login.
        mActivity = activity;
        // Uses SdkSettings.token, the same id onCreate uses to read the reply.
        IWXAPI iWXAPI = WXAPIFactory.createWXAPI(activity, SdkSettings.token, false);
        iWXAPI.registerApp(SdkSettings.token);
        SendAuth.Req req = new SendAuth.Req();
        // Requests an auth code that onResp later exchanges for the token result holding the
        // openid.
        req.scope = "snsapi_userinfo";
        req.state = "abc_20160808";
        iWXAPI.sendReq(req);
    }

    public synchronized static void share(final Activity activity,
                                          String title, String content, String url, String targetUrl, int scene) {
        // Prefers the store-specific WeChat app id and falls back to SdkSettings.token when it is
        // empty.
        String mWechatAppId = SdkBaseInfo.getWxStoreAppId(activity).trim();
        if (mWechatAppId == null || mWechatAppId.equals("")) {
            mWechatAppId = SdkSettings.token;
        }
        share(activity, title, content, url, targetUrl, scene, mWechatAppId);
    }

    public synchronized static void share(final Activity activity,
                                          String title, String content, String url, String targetUrl, int scene, String wechatAppId) {
        // The id is not registered here; showToWeiXin registers it just before sending.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechatAppId);
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Below the required level the share is dropped with a toast and no request reaches
        // WeChat.
        if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(
                            activity,
                            ResUtil.getStringId(activity,
                                    "abc_cannot_do_weixin_pay_info"),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The cache file name is the last path segment of the icon url: a url ending in
        // /img/logo.png gives logo.png, and a url without a slash gives lastIndexOf -1, so the
        // whole url is used. Urls with the same last segment share one cache file.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        // A cached icon under sdk_icon on external storage skips both the download and the waiting
        // dialog.
        if (new File(Environment.getExternalStorageDirectory() + "/sdk_icon/" + fileName).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/sdk_icon/" + fileName);
            // Scaled to 150x150 before being turned into bytes so the thumbnail stays small. The
            // full-size bitmap is recycled once the scaled copy exists.
            Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            showToWeiXin(activity, title, content, DensityUtil.bitmapToByteArray(bitmap, true), targetUrl, scene, wechatAppId);
            return;
        }
        // Otherwise the icon is downloaded in the background behind a cancelable waiting dialog.
        // Cancelling calls onCancelled, which only sets a flag that onPostExecute checks before
        // sending.
        final ImageLoadTask task = new ImageLoadTask(activity, title, content, url, targetUrl, scene, wechatAppId);
        Dialog waittingDialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.onCancelled();
            }
        });
        // The dialog is attached before execute so that onPostExecute can dismiss it in every
        // outcome.
        task.setDialog(waittingDialog);
        task.execute();
    }

    /**
     * @param activity       当前Activity
     * @param title          中文标题
     * @param description    摘要描述
     * @param bmData         图片缩略图的byte[]
     * @param wechat_app_id  微信公众平台ID
     * @param webpage_url    落地页
     * @param wxSceneTimeline 分享 timeLine 或者 SESSION
     */
    public static void showToWeiXin(Activity activity, String title, String description,
                                    byte[] bmData, String webpage_url, int wxSceneTimeline, String wechat_app_id) {
        // Overwrites any caller recorded by a login that is still waiting for its reply.
        mActivity = activity;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, wechat_app_id);
        wxapi.registerApp(wechat_app_id);
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpage_url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bmData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each transaction string different, so replies can
        // be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = wxSceneTimeline;//分享 timeLine 或者 SESSION
        wxapi.sendReq(req);
    }

    @Override
    public void finish() {
        // Clearing the static reference first keeps a finished flow's caller from being held after
        // it closes or being used by a later reply.
        mActivity = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is set. This activity sets no
        // content and only routes WeChat's intent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mApi = WXAPIFactory.createWXAPI(this, SdkSettings.token, false);
        // handleIntent reads the WeChat result carried by the launching intent and calls onReq or
        // onResp on this activity.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat result before it is handled.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                if (mActivity != null && mActivity instanceof LoginActivity) {
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        if (!(resp instanceof SendAuth.Resp)) {
                            return;
                        }
                        String code = ((SendAuth.Resp) resp).code;
                        if (code != null && code.length() > 0) {
                            // The code is exchanged asynchronously. The activity stays open until
                            // the callback finishes it, either in the failure branch or through
                            // loginABC.
                            WeiXinLoginUtlil.getWeiXinUionId(code, getBaseContext(), new WeiXinLoginUtlil.WXStepCallBack() {

                                @Override
                                public void call(String message,
                                                 boolean isSuccess) {
                                    if (!isSuccess) {
                                        // 获取微信用户信息失败，做通知处理
                                        makeToast(message);
                                        if (mActivity != null && mActivity instanceof LoginActivity) {
                                            ((LoginActivity) mActivity).cancelWaitingDialog();
                                        }
                                        finish();
                                        return;
                                    }
                                    // 获取微信用户信息成功
                                    WeiXinLoginUtlil.AccessTokenResult access_token_result = (WeiXinLoginUtlil.AccessTokenResult) JsonParser
                                            .fromJson(
                                                    WeiXinLoginUtlil.AccessTokenResult.class,
                                                    message);

                                    // On success message is the token JSON, parsed into
                                    // AccessTokenResult. loginABC deals with a null or openid-less
                                    // result.
                                    loginABC(access_token_result);
                                }
                            });
                            // Returns without finish because the exchange is still running and its
                            // callback closes the activity.
                            return;
                        } else {
                            // An OK reply with a null or empty code counts as a failed login.
                            makeResToast("abc_weixin_login_fail");
                            if (mActivity != null && mActivity instanceof LoginActivity) {
                                ((LoginActivity) mActivity).cancelWaitingDialog();
                            }
                        }
                    } else {
                        if (mActivity == null || (!(mActivity instanceof LoginActivity))) {
                            return;
                        }
                        ((LoginActivity) mActivity).cancelWaitingDialog();
                        // Any non-OK code, whether the user cancelled or WeChat refused, gives the
                        // same third-party failure toast.
                        makeResToast("abc_thirdparty_failure");
                    }
                    // Every auth branch that does not wait on the exchange closes the activity
                    // here.
                    finish();
                    return;
                }
                // 没有等待登录的页面时，按分享结果处理
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // A user cancel closes silently. Any other code shows a share-failure toast unless
                // it is OK, which shows success.
                if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    makeResToast(resp.errCode != BaseResp.ErrCode.ERR_OK ? "abc_weixin_share_fail" : "abc_weixin_share_success");
                }
                finish();
                finish();
                break;
            // Any other reply type is ignored apart from closing.
            default:
                finish();
        }
    }

    /**
     * Downloads the share icon off the UI thread, caches it as WEBP under sdk_icon when storage
     * can be written, and then sends the share. The fields carry the share arguments through to
     * onPostExecute.
     */
    static class ImageLoadTask extends BackgroundTask<byte[]> {

        /**
         * Set by the waiting dialog's cancel listener. Once it is true, a finished download is
         * discarded.
         */
        boolean isCancelDialog = false;
        String title;
        String content;
        /**
         * iconurl is the image to download, and url is the landing page passed on as the webpage
         * url.
         */
        String iconurl;
        String url;
        /**
         * The WeChat scene value passed on to showToWeiXin.
         */
        int type;
        String wechatAppId;
        Activity activity;
        Dialog dialog;

        private ImageLoadTask(Activity activity,
                              String title, String content, String iconurl, String url, int type, String wechatAppId) {
            this.activity = activity;
            this.title = title;
            this.content = content;
            this.iconurl = iconurl;
            this.url = url;
            this.type = type;
            this.wechatAppId = wechatAppId;
        }

        @Override
        public Activity getOwnerActivity() {
            return activity;
        }

        @Override
        protected byte[] doInBackground() {
            byte[] bytes = null;
            try {
                // 1.将用户给予的URL地址封装成URL对象
                URL url = new URL(iconurl);
                // 2.获得HttpURLConnection对象
                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                // Connecting is limited to 5000 ms; reads use the connection's default timeout.
                con.setConnectTimeout(5000);
                con.setRequestMethod("GET");
                InputStream is = con.getInputStream();
                int code = con.getResponseCode();
                // Any status other than 200, and any exception, leaves bytes null, which
                // onPostExecute treats as no image.
                if (code == 200) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    baos.close();
                    is.close();
                    bytes = baos.toByteArray();
                }
            } catch (Exception ex) {
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Shares only when the dialog was not cancelled and bytes arrived. Otherwise the
            // dialog is just dismissed.
            if (!isCancelDialog && result != null) {
                WaitingDialog.dismissDialog(dialog);
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                String filename = iconurl.substring(iconurl.lastIndexOf("/") + 1, iconurl.length());
                File iconDir = new File(Environment.getExternalStorageDirectory() + "/sdk_icon/");
                // mkdir creates only the sdk_icon folder, which is enough because its parent is
                // the storage root.
                if (!iconDir.exists()) {
                    iconDir.mkdir();
                }

                try {
                    // Without write permission the cache write is skipped, but the share still
                    // goes ahead from memory.
                    if (DeviceIdentity.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        File f = new File(Environment.getExternalStorageDirectory() + "/sdk_icon/" + filename);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                        // Saved as WEBP at quality 80 under the url's file name, the same name
                        // share later checks for and decodes.
                        iconBitmap.compress(Bitmap.CompressFormat.WEBP, 80, bos);
                        bos.flush();
                        bos.close();
                    }
                    // Same 150x150 scaling as the cached path in share.
                    Bitmap bitmap = Bitmap.createScaledBitmap(iconBitmap, 150, 150, true);
                    iconBitmap.recycle();
                    showToWeiXin(activity, title, content, DensityUtil.bitmapToByteArray(bitmap, true), url, type, wechatAppId);
                } catch (Exception ex) {
                    // Any failure while writing the file or building the thumbnail shows a
                    // share-failure toast and sends nothing.
                    Toast.makeText(activity, ResUtil.getStringId(activity, "abc_weixin_share_fail"), Toast.LENGTH_SHORT).show();
                }
            } else {
                WaitingDialog.dismissDialog(dialog);
            }
        }

        @Override
        protected void onCancelled() {
            isCancelDialog = true;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
    }
}
