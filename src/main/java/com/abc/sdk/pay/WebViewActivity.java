/*
 * Shows a payment or information page in a WebView and sends its outcome as a Message to a Handler
 * that start or startWithOrder keep in static fields. A result can arrive three ways. The page's
 * JavaScript can report it through PayCbJsInterface, and a back press reports a cancel. For
 * OPEN_TYPE_SHARE pages with an order, a polling loop reports it: a CountDownTimer runs out, a
 * BackgroundTask asks the server for the order status, and the timer is restarted while the order
 * is still pending. finish cancels both the timer and the task, so polling stops when the page
 * closes.
 */
package com.abc.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.WxChargeResp;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity implements View.OnClickListener {

    /**
     * 打开类型：普通打开
     */
    public static final int OPEN_TYPE_NORMAL = 0;
    /**
     * 打开类型：带订单轮询
     */
    public static final int OPEN_TYPE_SHARE = 1;
    // 此Handler用于回传WebView的结果
    static Handler callbackHandler;
    // 回调消息的what
    static int callbackWhat;
    /**
     * Intent extra keys shared by the two starters and onCreate; onCreate reads the URL with the
     * literal "url", which matches KEY_URL.
     */
    private static String KEY_URL = "url";
    private static String KEY_TITLE = "title";
    private static String KEY_OPEN_TYPE = "OPEN_TYPE";
    private static String KEY_PAYMENT_ID = "PAYMENTID";
    private static String KEY_ORDER_ID = "ORDERID";
    private int openType = OPEN_TYPE_NORMAL;
    /**
     * Seconds per polling round, read from the SdkBaseInfo key SDK_EXT_WX_EWM; 0 turns polling
     * off.
     */
    private int timeoutSeconds = 0;
    private String orderId = null;
    private int paymentId = 0;
    private CountDownTimer countDownTimer = null;
    private BackgroundTask<WxChargeResp> queryTask = null;
    /**
     * Keeps the timer from starting a query while one is in flight. It is cleared in
     * requestOrderStatus and set again when a result comes back or the task is cancelled.
     */
    private boolean canQuery = true;
    private PayRecord payRequest = null;
    private LinearLayout barLayout;
    private TextView titleView;
    private ImageView backButton;
    private WebView webView;
    private String url;
    private Dialog loadingDialog;

    /**
     * 带订单信息开启webview
     *
     * @param context
     *            上下文
     * @param handler
     *            回调接口
     * @param what
     *            标识id
     * @param url
     *            webview链接
     * @param title
     *            title
     * @param openType
     *            打开类型
     * @param orderId
     *            订单id
     * @param paymentId
     *            跟订单对应的paymentId
     */
    public static void startWithOrder(Context context, Handler handler,
                                      int what, String url, String title, int openType, String orderId,
                                      int paymentId) {
        // Static, so each new start replaces the handler and what code, even for a page that is
        // already open.
        callbackHandler = handler;
        callbackWhat = what;
        Intent intent = new Intent();
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_OPEN_TYPE, openType);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_PAYMENT_ID, paymentId);
        // NEW_TASK lets a Context that is not an Activity start this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 不带订单信息开启webview
     */
    public static void start(Context context, Handler handler, int what,
                              String url, String title) {
        callbackHandler = handler;
        callbackWhat = what;
        Intent intent = new Intent();
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_OPEN_TYPE, OPEN_TYPE_NORMAL);
        // An empty order id and a paymentId of 0 mean onCreate never starts polling.
        intent.putExtra(KEY_ORDER_ID, "");
        intent.putExtra(KEY_PAYMENT_ID, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    private void startOrderQuery() {
        // Polling needs a non-zero timeout, a non-zero paymentId, a non-blank orderId and a type
        // other than OPEN_TYPE_NORMAL; if any check fails, the method returns without creating a
        // timer.
        timeoutSeconds = SdkBaseInfo.getInt(this, "SDK_EXT_WX_EWM");
        if (timeoutSeconds == 0) {
            return;
        }
        if (paymentId == 0) {
            return;
        }
        if (StringUtil.isBlank(orderId)) {
            return;
        }
        if (openType == OPEN_TYPE_NORMAL) {
            return;
        }
        queryTask = new BackgroundTask() {
            /**
             * 查询订单状态
             */
            protected WxChargeResp requestOrderStatus() {
                // Runs on the background thread; clearing canQuery here stops onFinish from
                // running the task again until the result arrives.
                canQuery = false;
                payRequest = new PayRecord();
                payRequest.setOrderId(orderId);
                payRequest.setPaymentId(paymentId);
                return LoginApi.getInstance(WebViewActivity.this).queryWxCharge(
                        payRequest);
            }

            /**
             * 订单已有结果时回调并关闭页面，否则重新开始倒计时
             *
             * @param resp
             */
            protected void handleResult(final WxChargeResp resp) {
                if (resp != null && resp.code == 0) {
                    final int status = resp.wxStatus;
                    // Status 3 leads to another round. Any other status ends polling: 1 is sent as
                    // "success" and every other value, such as 2, as "failed".
                    if (status != 3) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // With no handler the page stays open, but polling has stopped because the
                        // timer was cancelled and is not restarted.
                        if (callbackHandler != null) {
                            Message msg = callbackHandler.obtainMessage();
                            msg.what = callbackWhat;
                            msg.obj = (1 == status) ? "success"
                                    : "failed";
                            callbackHandler.sendMessage(msg);
                            WebViewActivity.this.finish();
                        }
                        return;
                    }
                }
                // A null response, a non-zero code or status 3 all come here: the flag is re-armed
                // and a full new countdown starts.
                canQuery = true;
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }

            @Override
            protected Object doInBackground() {
                return requestOrderStatus();
            }

            @Override
            public Activity getOwnerActivity() {
                return WebViewActivity.this;
            }

            /**
             * 取消后重新回到可查询状态
             */
            @Override
            protected void onCancelled() {

                canQuery = true;
            }

            @Override
            protected void onPostExecute(Object resp) {
                handleResult((WxChargeResp) resp);
            }
        };

        // One countdown lasts timeoutSeconds; for example, 30 gives 30000 ms with a tick every
        // second. Only onFinish does work, and it starts the status query.
        countDownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {

            @Override
            public void onFinish() {
                if ((queryTask != null) && canQuery) {
                    queryTask.execute();
                }

            }

            public void onTick(long millisUntilFinished) {
                System.out.print("1");
            }

        };
        countDownTimer.start();
    }

    private void initWebView() {
        // The cache and web storage are turned off, so every load comes from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        // Exposed to page scripts as JsAndroid; the page reports its result by calling callback or
        // callQRCodePay on it, using the same handler and what code as the polling path.
        webView.addJavascriptInterface(new PayCbJsInterface(this,
                callbackHandler, callbackWhat), "JsAndroid");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完成
                if (loadingDialog != null) {
                    //加载页面成功，需要关闭等待框
                    WaitingDialog.dismissDialog(loadingDialog);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> map = new HashMap<String, String>();
                if (view.getUrl() != null) {
                    map.put("Referer", view.getUrl());
                }
                try {
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")) { // 微信、支付宝链接交给外部应用打开
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                } catch (Exception e) {
                    // No app takes the wallet link; the page stays as it is.
                    e.printStackTrace();
                    return true;
                }

                view.loadUrl(url, map);
                return true;
            }
        });
    }

    @Override
    public void finish() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (queryTask != null) {
            queryTask.cancel(true);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (queryTask != null) {
            queryTask.cancel(true);
        }
        // Sends the localized "operation cancelled" string as the result, so the caller sees a
        // back press as a cancel.
        if (callbackHandler != null) {

            Message msg = callbackHandler.obtainMessage();
            msg.what = callbackWhat;
            msg.obj = getResources().getString(
                    ResUtil.getStringId(this, "abc_operate_cancelled"));
            callbackHandler.sendMessage(msg);
            finish();
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        // The title-bar back arrow acts like the system back key, including the cancel message.
        if (v.getId() == ResUtil.getId(this, "abc_pay_back")) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "abc_pay_web_activity"));
        Intent intent = getIntent();
        openType = intent.getIntExtra(KEY_OPEN_TYPE, OPEN_TYPE_NORMAL);
        orderId = intent.getStringExtra(KEY_ORDER_ID);
        paymentId = intent.getIntExtra(KEY_PAYMENT_ID, 0);
        barLayout = (LinearLayout) findViewById(ResUtil.getId(this,
                "abc_pay_web_bar"));
        titleView = (TextView) findViewById(ResUtil.getId(this, "abc_pay_title"));
        backButton = (ImageView) findViewById(ResUtil.getId(this,
                "abc_pay_back"));
        // The title bar with its back button is hidden only for a normal page that has a handler;
        // order pages and pages without a handler show it.
        if ((callbackHandler != null) && (openType == OPEN_TYPE_NORMAL)) {
            barLayout.setVisibility(View.GONE);
        } else {
            barLayout.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(ResUtil.getId(this, "abc_pay_wv"));

        // The URL has to be read before initWebView, which loads it at once.
        url = intent.getStringExtra("url");
        titleView.setText(intent.getStringExtra(KEY_TITLE));
        initWebView();
        //网页加载期间显示等待框
        loadingDialog = WaitingDialog.showCancelable(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //等待框取消后退出页面
                finish();
            }
        });

        // A paymentId of 0 skips polling here; startOrderQuery checks it again along with its
        // other conditions.
        if (paymentId != 0) {
            startOrderQuery();
        }
    }

}
