/*
 * Shows a fixed-size dialog that runs SDK init, loads the page URL that init yields into a
 * WebView, and turns a QR-code login message posted from that page into an account login. show
 * calls login. A successful init records loginUrl and loads the page. The page's JavaScript bridge
 * posts to jsHandler, which checks the page origin and calls sendLogin. sendLogin reports to the
 * static ILoginCallback and dismisses. Every path ends in dismiss, whose listener cancels init and
 * reports LOGIN_FAIL unless loginSucceeded was set first.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.SdkInitializer;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.login.WebJsInterface;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class QrCodeLoginDialog extends Dialog {

	private BackgroundTask<BaseResult> loginTask;
	private WebView webView;
	private ImageView waitingImage;
	/**
	 * This field is static, so each new dialog's constructor replaces the callback used by every
	 * instance, including the dismiss listener of an older one.
	 */
	private static ILoginCallback callback;
	private Activity activity;
	/**
	 * Sent along with a successful LoginResult. It starts as "1" and is replaced by the clientOS
	 * value of each login message, or by null if the message lacks that key.
	 */
	private String clientOS = "1";
	/**
	 * Set only after a successful login, and checked by the dismiss listener to decide whether to
	 * report LOGIN_FAIL.
	 */
	private boolean loginSucceeded = false;
	/**
	 * Recorded when init yields the page URL. It is null until then, which makes isLoginOrigin
	 * reject every message.
	 */
	private String loginUrl = null;

	public QrCodeLoginDialog(Activity activity, ILoginCallback callback) {
		super(activity, ResUtil.getStyleId(activity, "abc_qrcode_login_dialog"));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.activity = activity;
		this.callback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView(activity);
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismiss, so closing the dialog for any reason also cancels an SDK
				// init that is still in flight.
				SdkInitializer.getInstance().cancelInit();
				if (!loginSucceeded) {
					QrCodeLoginDialog.callback.callback(-1, "LOGIN_FAIL", null);
				}
			}
		});
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		try {
			View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_qrcode_login_dialog"), null);
			setContentView(view);
			loginSucceeded = false;
			waitingImage = (ImageView) view.findViewById(ResUtil.getId(context, "abc_waiting_img"));
			Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "abc_waiting_anim"));
			waitingImage.startAnimation(rotateAnimation);

			webView = (WebView) view.findViewById(ResUtil.getId(context, "abc_qrcode_login_webview"));

			// The WebView stays hidden behind the spinning waiting image until onPageFinished
			// swaps the two.
			webView.setVisibility(View.GONE);

			// HTTP cache, app cache, database and DOM storage are all off, so each load fetches
			// the page fresh. JavaScript stays on for the bridge below.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setDatabaseEnabled(false);
			webView.getSettings().setDomStorageEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);

			// WebJsInterface is given jsHandler, and the page sees the bridge under the name
			// WebJsAndroid.
			webView.addJavascriptInterface(new WebJsInterface(jsHandler), "WebJsAndroid");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webView.setVisibility(View.VISIBLE);
					waitingImage.setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Map<String, String> map = new HashMap<String, String>();
					// Each navigation is loaded in this same WebView with an empty header map, and
					// returning true stops the default handling.
					view.loadUrl(url, map);
					return true;
				}
			});

		} catch (Exception e) {
			Logger.error("UI hava a problem");
			dismiss();
		}
	}

	// login() runs once the dialog is showing, so an early dismiss (offline) reaches the dismiss
	// listener and reports LOGIN_FAIL.
	@Override
	public void show() {
		super.show();
		login();
	}

	public void login() {
		if (!NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
			showToast(ResourceHelper.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			// Without a network it shows a toast and dismisses at once, which reports LOGIN_FAIL
			// through the dismiss listener.
			dismiss();
			return;
		}
		SdkInitializer.getInstance().runInit(activity, true, false, true, new SdkInitializer.InitCallback() {

			@Override
			public void onResult(boolean success, String error, String failCode, String timestamp) {
				// A success still falls to the failure branch when init was cancelled, and the
				// dismiss listener cancels init on every close.
				if (success && !SdkInitializer.getInstance().isInitCanceled()) {
					String url = SdkBaseInfo.getBottomUrl(activity.getBaseContext());
					if (null == url || url.length() == 0) {
						QrCodeLoginDialog.this.dismiss();
					} else {
						// loginUrl is stored before loading so that isLoginOrigin can later
						// compare pages against it.
						loginUrl = url;
						webView.loadUrl(url);
					}
				} else {
					if (error != null && !"".equals(error)) {
						showToast(error);
					}
					QrCodeLoginDialog.this.dismiss();
				}

			}
		});
	}

	/**
	 * Bound to the main looper, so bridge messages are handled on the UI thread, where webView can
	 * be read.
	 */
	private Handler jsHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			int type = msg.what;
			if (type == WebJsInterface.JsMessageType.QRCODELOGIN.getValue()) {
				// Login messages count only while the WebView shows a page with the same origin as
				// loginUrl; all others are dropped.
				if (webView == null || !isLoginOrigin(webView.getUrl())) {
					return;
				}
				String account = msg.getData().getString("account");
				String pwd = msg.getData().getString("password");
				clientOS = msg.getData().getString("clientOS");
				// Credentials from the page go to sendLogin with view id 14.
				sendLogin(14, account, pwd);
			}
		}
	};

	private boolean isLoginOrigin(String url) {
		if (loginUrl == null || url == null) {
			return false;
		}
		Uri expected = Uri.parse(loginUrl);
		Uri actual = Uri.parse(url);
		// Scheme and host are matched case-insensitively, and ports must be equal. A URL without a
		// port gives -1, so the same host written with an explicit default port does not match.
		return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme())
				&& expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
				&& expected.getPort() == actual.getPort();
	}

	public void sendLogin(int viewId, final String userName, final String pwd) {

		LoginRequester.requestAccountLogin(activity, true, viewId, new LoginRequester.ResultCallback() {
			@Override
			public void call(LoginResult result, int code, boolean success, String message) {
				// On success the page's clientOS is attached to the result and the callback gets
				// code 0. loginSucceeded is set before the dismiss below, so the dismiss listener
				// stays silent. On failure only a toast is shown, and the dismiss then reports
				// LOGIN_FAIL.
				if (success) {
					result.clientOS = clientOS;
					if (callback != null) {
						SdkSettings.isLoggedIn = true;
						callback.callback(0, "SUCCEEDED", result);
					}
					loginSucceeded = true;
				} else {
					showToast(message);
				}
				QrCodeLoginDialog.this.dismiss();
			}
		}, userName, pwd);
	}

	public void showToast(final String msg) {
		// The toast is posted to the UI thread, so this method can be called from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int width = 320;
		int height = 460;
		// The dialog is fixed at 320 by 460 dp, converted to pixels.
		params.width = DensityUtil.dip2px(getContext(), width);
		params.height = DensityUtil.dip2px(getContext(), height);
		window.setAttributes(params);
		super.onAttachedToWindow();
	}

	@Override
	public void dismiss() {

		webView.clearHistory();
		webView.destroy();
		super.dismiss();
	}
}
