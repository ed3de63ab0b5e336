/*
 * First step of account deletion: shows the cancellation page in a WebView and keeps the agree
 * button unusable for a five-second countdown. When the timer finishes the button becomes
 * clickable, and a click pushes DelAccountCheckView onto the activity's view stack. The timer
 * starts at the end of initViews, called from the constructor, so the countdown begins when the
 * view is built rather than when it is attached.
 */
package com.abc.sdk.login.views;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

public class DelAccountView extends BaseView {
    BaseActivity activity = null;
    WebView contentWebView;
    Button agreeButton;
    TextView descView;
    /**
     * Five seconds in total with one tick per second.
     */
    private long totalMillis = 5000;
    private long intervalMillis = 1000;
    private CountDownTimer countDownTimer = new CountDownTimer(totalMillis, intervalMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 4,980 ms left shows "4 s".
            String second = String.valueOf((int) (millisUntilFinished / 1000));
            agreeButton.setText(second + " s");
            agreeButton.setBackground(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "abc_account_bt_bg")));
        }

        @Override
        public void onFinish() {
            String text = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_delete_account_page_argee"));
            // Only here does the button become clickable; its border background and text replace
            // the countdown.
            agreeButton.setClickable(true);
            agreeButton.setBackground(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "abc_account_bg_border")));
            agreeButton.setText(text);
        }
    };

    public DelAccountView(BaseActivity activity) {
        super(activity, ResUtil.getLayoutId(activity, "abc_del_account_view"));
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        contentWebView = (WebView) findViewById(ResUtil.getId(activity, "abc_del_accout_content_webview"));
        // The page is fetched without the cache and with JavaScript enabled.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentWebView.getSettings().setJavaScriptEnabled(true);

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation stays
                // inside this view.
                view.loadUrl(url);
                return true;
            }
        });

        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page finished loading, so the activity's waiting dialog
                // is cancelled.
                if (newProgress == 100) {
                    activity.cancelWaitingDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        final String url = SdkBaseInfo.getCancelationUrl(getContext());
        // An empty URL is only logged; loadUrl still runs with it.
        if (TextUtils.isEmpty(url)) {
            Logger.log("CancelationUrl  is empty");
        }
        contentWebView.setVisibility(View.VISIBLE);
        contentWebView.loadUrl(url);

        agreeButton = (Button) findViewById(ResUtil.getId(activity, "abc_del_accout_argee"));
        agreeButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep the
        // button locked until onFinish.
        agreeButton.setClickable(false);

        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        activity.showBottomBar(false);
        String mTitle = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_mc_delete_account"));
        activity.setTitleDesc(0, mTitle);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.showTitleBar(false);
        activity.showMenuItems(View.GONE, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The agree button is the only view handled; it pushes the verification step.
        if (id == ResUtil.getId(activity, "abc_del_accout_argee")) {
            activity.pushViewToStack(new DelAccountCheckView(activity));
        }
    }
}
