/*
 * Fetches share content from the server on a background task while a cancelable waiting dialog is
 * shown, and builds the share panel only after a successful reply. The panel shares the fetched
 * title, content, link and image to WeChat or QQ, or closes. If the waiting dialog is cancelled,
 * the cancelled flag stops a late result from building the panel. Failures show a toast and finish
 * the activity. QQ results come back through onActivityResult and go to loginListener, which also
 * toasts and finishes.
 */
package com.abc.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.ShareResponse;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.thirdparty.QQLoginView;
import com.abc.sdk.utils.ResUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享内容页
 */
public class ShareActivity extends Activity implements
        View.OnClickListener {
    /**
     * Filled from the server reply in showShareResult just before initViews, so the click
     * handlers, which exist only after initViews, never see it unset.
     */
    private ShareResponse shareInfo;
    private Context context;
    private ShareInfoTask shareTask;
    public Dialog loadingDialog;
    private LinearLayout shareLayout;
    private ImageView weixinView;
    private ImageView qqView;
    private TextView cancelView;
    /**
     * Receives QQ share results; each outcome shows a toast and closes the activity, and error and
     * cancel show the same failure text.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(ShareActivity.this,
                    ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_success"),
                    Toast.LENGTH_SHORT).show();
            ShareActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(ShareActivity.this,
                    ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_fail"),
                    Toast.LENGTH_SHORT).show();
            ShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this,
                    ResUtil.getStringId(ShareActivity.this, "abc_weixin_share_fail"),
                    Toast.LENGTH_SHORT).show();
            ShareActivity.this.finish();
        }
    };
    /**
     * Set by the waiting dialog's cancel listener and checked in showShareResult.
     */
    private boolean cancelled = false;

    private void initViews() {
        setContentView(ResUtil.getLayoutId(this, "abc_share_popwindow"));
        // Stretches the window to full width and keeps its height to the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        shareLayout = (LinearLayout) findViewById(ResUtil.getId(this, "share_ll"));
        weixinView = (ImageView) findViewById(ResUtil.getId(this, "abc_share_weixin"));
        qqView = (ImageView) findViewById(ResUtil.getId(this, "abc_share_qq"));
        cancelView = (TextView) findViewById(ResUtil.getId(this, "abc_share_cancle"));
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The layout gets this listener though onClick has no branch for it; a view with a click
        // listener consumes its touches, so taps on the panel do nothing and do not reach
        // onTouchEvent.
        shareLayout.setOnClickListener(this);
    }

    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is passed to the Tencent library with loginListener; other
        // results are ignored.
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    loginListener);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in turn; a click on a view matching
        // none of them does nothing.
        int id = v.getId();
        if (id == ResUtil.getId(ShareActivity.this, "abc_share_weixin")) {// 微信
            ABCWeiXinLoginActivity.share(ShareActivity.this, shareInfo.getTitle(),
                    shareInfo.getContent(), shareInfo.getLinkUrl(),
                    shareInfo.getImageUrl(),
                    1);
        } else if (id == ResUtil.getId(ShareActivity.this, "abc_share_qq")) {// qq好友 空间
            this.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    QQLoginView.shareToQzone(ShareActivity.this,
                            shareInfo.getTitle(), shareInfo.getContent(),
                            shareInfo.getLinkUrl(), shareInfo.getImageUrl(),
                            loginListener);
                }
            });
        } else if (id == ResUtil.getId(ShareActivity.this, "abc_share_cancle")) {// 关闭分享面板
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Cancelling the waiting dialog marks the fetch cancelled, asks the task to stop, then
        // leaves the page through onBackPressed.
        loadingDialog = WaitingDialog.showCancelable(ShareActivity.this, new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                shareTask.cancel(true);
                onBackPressed();
            }
        });
        // 获取分享内容
        shareTask = new ShareInfoTask();
        // The panel is not inflated here; it appears only in showShareResult after the content
        // arrives.
        shareTask.execute();
    }
    
    // 获取分享内容请求
    class ShareInfoTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {
            return fetchShareContent();
        }
        
        @Override
        protected void onPostExecute(Object param) {
            // The background result is cast to String, so fetchShareContent must keep returning a
            // String or null.
            showShareResult((String) param);
        }
        
        @Override
        protected void onCancelled() {
        }
        
        /**
         * 获取分享内容
         * 
         * @return 分享内容
         */
        protected String fetchShareContent() {
            Logger.print("获取分享内容");
            return LoginApi.getInstance(context).getShareContent();
        }
        
        /**
         * 显示分享内容
         */
        protected void showShareResult(String result) {
            // The dialog is dismissed before the cancelled check, so it is closed on every path.
            WaitingDialog.dismissDialog(loadingDialog);
            if (cancelled) {
                return;
            }
            
            // Starts as the generic failure text and is replaced only by a non-empty server
            // message.
            final StringBuffer errorMessage = new StringBuffer(context
                    .getResources().getString(
                            ResUtil.getStringId(context, "abc_weixin_share_fail")));
            // A null or blank reply gives the generic failure toast and ends the activity.
            if(StringUtil.isBlank(result)) {
                // 获取内容失败
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The reply is parsed twice: first as BaseResult for its code and message, then, when
            // the code is 0, as ShareResponse for the share fields.
            BaseResult baseResult = (BaseResult) JsonParser.fromJson(BaseResult.class, result);
            if (baseResult != null && baseResult.code == 0) {
                shareInfo = (ShareResponse) JsonParser.fromJsonNamed(ShareResponse.class, result);
                initViews();
            } else {
                // For example, a reply with code 3 and message "x" toasts "x"; code 3 with no
                // message, or a reply that does not parse, toasts the generic text.
                if (baseResult != null && baseResult.code != 0
                        && baseResult.message != null
                        && baseResult.message.length() != 0) {
                    errorMessage.delete(0, errorMessage.length());
                    errorMessage.append(baseResult.message);
                }
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        
        @Override
        public Activity getOwnerActivity() {
            return ShareActivity.this;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity without a view handling it closes the
        // activity, and the event is reported as consumed.
        finish();
        return true;
    }
}
