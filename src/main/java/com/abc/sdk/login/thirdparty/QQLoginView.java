/*
 * Runs QQ login for a LoginActivity through the Tencent SDK, then logs in to the account server
 * with the QQ openid; it also offers a static share to Qzone. startQQLogin reuses an openid
 * already held, and otherwise starts the Tencent login. The host must forward its activity results
 * to activityResult so the SDK can deliver the outcome to listener. On completion listener
 * extracts the openid and qqLogin sends it, showing a cancelable waiting dialog that cancels the
 * request when dismissed with back.
 */
package com.abc.sdk.login.thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.views.ViewHost;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.utils.ResUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * QQ 登陆
 *
 */
public class QQLoginView {
    private Tencent mTencent;
    /**
     * openid from the last completed QQ login, kept so a later startQQLogin skips the QQ step.
     */
    private String openid;
    private SharedPreferences sp;
    Dialog waitingDialog;
    private LoginActivity ownerActivity;

    /**
     * The host passed in must be a LoginActivity; any other ViewHost fails the cast here.
     */
    public QQLoginView(ViewHost fragement) {
        this.ownerActivity = (LoginActivity) fragement;

    }

    /**
     * A null response or a missing openid key both leave openid empty, and doCompete still calls
     * qqLogin with it.
     */
    private void parseJson(JSONObject response) {
        if (response == null) {
            openid = "";
            return;
        }
        openid = response.optString("openid", "");
        Logger.debug(openid + "---");
    }

    private int qqExist = 1;

    /**
     * Callbacks from the Tencent SDK: cancel and error close the activity's waiting dialog and
     * show a toast, while completion goes on to the account login.
     */
    IUiListener listener = new BaseUiListener() {
        @Override
        protected void doCompete(JSONObject values) {
            Logger.debug("do compete ");
            parseJson(values);
            qqLogin(openid,"");

        }

        @Override
        public void onCancel() {
            Logger.debug("do cancel ");
            super.onCancel();
            ownerActivity.cancelWaitingDialog();
            Toast.makeText(ownerActivity,
                    ResUtil.getStringId(ownerActivity, "abc_toast_auth_canceled"),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Logger.debug("do error------ ");
            super.onError(e);
            ownerActivity.cancelWaitingDialog();
            Toast.makeText(ownerActivity,
                    ResUtil.getStringId(ownerActivity, "abc_thirdparty_failure"),
                    Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * params are passed to the request unchanged; callers pass the openid and an empty second
     * value.
     */
    private void qqLogin(String... params) {
        Logger.debug("qq login----------------");
        // The activity's own waiting dialog is closed because this view's dialog replaces it for
        // the server request.
        ownerActivity.cancelWaitingDialog();
        LoginRequester.requestAccountLogin(ownerActivity, false, 2, new LoginRequester.ResultCallback() {

            @Override
            public void call(LoginResult result, int fn,
                             boolean isLoginSuccess, String m) {

                // This view's dialog is closed on any result. A failed login shows nothing further
                // here.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                if (isLoginSuccess) {
                    ownerActivity.cancelWaitingDialog();
                    if (result != null) {
                        LoginActivity.notifyLoginSucceeded(ownerActivity, result, fn);
                    } else {
                        ownerActivity.showToastMsg(m);
                    }

                }
            }
        }, params);
        // The dialog is built after the request has started. The layout's inner LinearLayout
        // becomes its content, and its image runs the waiting animation.
        LayoutInflater inflater = LayoutInflater.from(ownerActivity);
        View parentView = inflater.inflate(ResUtil.getLayoutId(ownerActivity, "abc_waiting_dialog"), null);
        LinearLayout myDialogView = (LinearLayout) parentView.findViewById(ResUtil.getId(ownerActivity, "abc_waiting_dialog_layout"));
        ImageView myDialogImage = (ImageView) parentView.findViewById(ResUtil.getId(ownerActivity, "abc_waiting_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(ownerActivity, ResUtil.getAnimId(ownerActivity, "abc_waiting_anim"));
        myDialogImage.startAnimation(hyperspaceJumpAnimation);


        waitingDialog = new Dialog(ownerActivity, ResUtil.getStyleId(ownerActivity, "abc_waiting_dialog"));
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setContentView(myDialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        waitingDialog.setCancelable(true);
        // Back cancels the running login request; touching outside does not close the dialog.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                LoginRequester.cancelCurrentTask();
            }

        });
        waitingDialog.show();

    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result so the Tencent SDK can call listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);

    }

    public void startQQLogin() {

        // An openid from an earlier login goes straight to the account server without opening QQ.
        if (openid != null && !openid.equals("")) {
            qqLogin(openid, "");

        } else {
            // SdkSettings.sdkVersion is passed as the app id for the Tencent instance.
            mTencent = Tencent.createInstance(SdkSettings.sdkVersion, ownerActivity.getApplicationContext());
            boolean isSessionValid = mTencent.isSessionValid();
            // Without a valid session login starts and the activity's waiting dialog closes at
            // once. With a valid session it logs out first, so a new login runs instead of reusing
            // the old session.
            if (!isSessionValid) {
                mTencent.login(ownerActivity, "all", listener);
                Log.e("mmmmmmmmmmmm", qqExist + "   ----------> ssssss");
                ownerActivity.cancelWaitingDialog();

            } else {
                mTencent.logout(ownerActivity);
                mTencent.login(ownerActivity, "all", listener);
            }

        }

    }

    /**
     * 分享到QQ空间
     *
     * @param activity   当前Activity
     * @param title      中文标题
     * @param summary    摘要
     * @param imageUrl   网络图片
     * @param targetUrl  落地页
     * @param tencentQQ  IUiListener
     */
    public static void shareToQzone(Activity activity, String title, String summary, String imageUrl, String targetUrl, IUiListener tencentQQ) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);//类型
        params.putString("title", title);//标题
        params.putString("summary", summary);//摘要
        params.putString("targetUrl", targetUrl);//内容地址
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(imageUrl);
        params.putStringArrayList("imageUrl", paths);//分享的图片, 以ArrayList<String>的类型传入
        // A new Tencent instance is created for each share, with the same app id used for login.
        Tencent mTencent = Tencent.createInstance(SdkSettings.sdkVersion, activity.getApplicationContext());
        mTencent.shareToQzone(activity, params, tencentQQ);
    }

}
