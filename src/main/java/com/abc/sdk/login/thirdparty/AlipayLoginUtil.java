/*
 * Drives Alipay account authorization in two ways and hands the result back to a page in a
 * WebView. authV2 runs the blocking AuthTask on a new thread and posts the result map to mHandler,
 * which parses and logs it. openAuthScheme opens Alipay with the given scheme url, and its
 * callback passes the returned auth_code to the page's sendThirdAuth function. setWebView has to
 * be called before that result arrives, or callWebView drops it.
 */
package com.abc.sdk.login.thirdparty;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.flow.AuthResult;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;
import java.util.Map;

public class AlipayLoginUtil {

	private static final int SDK_AUTH_FLAG = 2;
	private WebView webView;

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs this object, which
	 * must have a looper. Messages from the auth thread are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_AUTH_FLAG:
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult(
						(Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();
				Logger.debug("alipay Login= "+msg.obj.toString());
				Logger.debug("alipay Login= "+authResult.toString());
				if (TextUtils.equals(resultStatus, "9000")) {
					if(TextUtils.equals(authResult.getResultCode(), "200")){

					}
				}
				break;
			default:
				break;
			}
		}
	};

	final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
		@Override
		public void onResult(int resultCode, String resultMessage, Bundle bundle) {
			Logger.debug("alipay Login= "+String.format("结果码: %s\n结果信息: %s\n结果数据: %s",
					resultCode, resultMessage, bundleToString(bundle)));
			// A null bundle sends null, which callWebView concatenates into the script as the text
			// null, giving sendThirdAuth('null').
			callWebView(webView,"sendThirdAuth",bundle == null ? null : bundle.getString("auth_code"));
		}
	};

	private static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder result = new StringBuilder();

		for (String key : bundle.keySet()) {
			result.append(key).append("=>").append(bundle.get(key)).append("\n");
		}
		return result.toString();
	}

	/**
	 * Backslashes are escaped first so the escapes added for quotes and line breaks are not
	 * doubled; for example it's becomes it\'s, keeping the argument one JS string literal. Below
	 * API 19 the javascript: url goes through loadUrl, otherwise through evaluateJavascript with
	 * its result ignored. Returns the built script, or null when there is no WebView.
	 */
	protected static String callWebView(WebView webView, String funcName, String args) {
		if (webView == null) {
			return null;
		}
		// 转义参数，避免破坏JS字符串
		String safeArgs = args == null ? null : args.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		String content = "javascript:" + funcName + "('" + safeArgs + "')";
		Logger.debug("content"+content);
		if (Build.VERSION.SDK_INT < 19) {
			webView.loadUrl(content);
		} else {
			webView.evaluateJavascript(content, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {

				}
			});
		}

		return content;
	}

    public void authV2(final Activity activity,final String authInfo){

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                // The result is posted to mHandler because AuthTask.authV2 blocks and runs on this
                // worker thread.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    public void openAuthScheme(final Activity activity,String authScheme){
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", authScheme);

        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute(
                "__abc_sdk_ly__", // 授权之后返回的app标识
                OpenAuthTask.BizType.AccountAuth, // 业务类型
                params, // 业务参数
                openAuthCallback, // 支付宝回调
                true); // 是否需要弹框确认
    }

	public void setWebView(WebView webView) {
		this.webView = webView;
	}
}
