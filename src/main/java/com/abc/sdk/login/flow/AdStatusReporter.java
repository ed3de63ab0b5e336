/*
 * Reports a splash or exit ad's show and click outcomes to the server from a fresh thread per
 * call, sending both numbers as decimal strings. AdStatus supplies 1 for success and 0 for
 * failure, and the reply is only logged.
 */
package com.abc.sdk.login.flow;

import android.app.Activity;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.request.AdSplashPicReq;

/**
 * 开屏/退出广告的结果上报（AD_SPLASH_PIC）：是否展示成功、是否被点击。在工作线程上发送，结果只记日志。
 */
public class AdStatusReporter {

	public enum AdStatus {
		ADVERTISMENT_STATUS_SUCCESS(1),
		ADVERTISMENT_STATUS_FAIL(0);

		private final int value;

		AdStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static void report(final Activity activity, int showStatus, int clickStatus) {
		final AdSplashPicReq req = new AdSplashPicReq(String.valueOf(showStatus), String.valueOf(clickStatus));
		new Thread() {
			@Override
			public void run() {
				BaseResult result = LoginApi.getInstance(activity).sendRequest(req);
				Logger.log("AdStatusReporter result " + (result == null ? "null" : result.code + " " + result.message));
			}
		}.start();
	}
}
