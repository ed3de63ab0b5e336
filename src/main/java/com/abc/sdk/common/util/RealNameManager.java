/*
 * Drives real-name verification. The open methods store the callback in ManagementCenterActivity's
 * static resultCallback and launch that activity on the real-name or charge real-name view.
 * authenticate asks VerifyCodeManager for an SMS code. activate submits the name, id card and SMS
 * code on a BackgroundTask and reports the outcome through the callback. Only one activate task is
 * tracked; each new call cancels the previous one.
 */
package com.abc.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.abc.sdk.RealNameInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.RealNameDetailWrapperResp;
import com.abc.sdk.login.request.RealNameDetailRequest;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.utils.ResUtil;

public class RealNameManager {

	private static RealNameManager instance;

	public static RealNameManager getInstance() {
		if (instance == null) {
			instance = new RealNameManager();
		}
		return instance;
	}

	public interface RealNameCallback {
		/** 实名认证回调 */
		void onResult(boolean success, RealNameInfo info);
	}

	/** 打开实名认证页面 */
	public void openRealName(Activity activity, String userName, RealNameCallback callback) {
		// A null or blank user name fails at once through the callback, and no page opens.
		if (userName == null || userName.trim().equals("")) {
			callback.onResult(false, null);
			return;
		}
		try {
			// The callback is stored before the start; an exception from starting the activity is
			// swallowed, and no failure result is sent from here.
			ManagementCenterActivity.resultCallback = callback;
			Intent intent = new Intent(activity, ManagementCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.REALNAME_VIEW_ID.getValue());
			activity.startActivity(intent);
		} catch (Exception e) {}
	}

	/** 身份验证 请求 */
	public synchronized void authenticate(final BaseActivity activity, String realName, Handler handler, final int msgId) {
		// An empty name returns silently: no code is requested and nothing is sent to the handler.
		if (realName == null || realName.length() < 1) {
			return;
		}
		final VerifyCodeManager vcode = new VerifyCodeManager();
		vcode.requestVerifyCode(activity, SessionPrefs.getToken(activity), realName, VerifyCodeManager.VcodeType.MOBILE_AUTHENTUCATION, handler, msgId);
	}

	/** 身份验证 激活 */
	private BackgroundTask<BaseResult> task = null;

	/** 身份验证 激活 */
	public synchronized void activate(final BaseActivity activity, final String realName, final String idCard, final String smsCode, final String smsSn, final RealNameCallback callback) {
		// The old task's flag is set, and when its background call returns it runs onCancelled,
		// which reports failure to its own callback.
		if (this.task != null) {
			this.task.cancel(true);
		}
		this.task = new BackgroundTask<BaseResult>() {

			protected BaseResult requestDetail() {
				return LoginApi.getInstance(activity).requestRealNameDetail(new RealNameDetailRequest(realName, idCard, smsCode, smsSn));
			}

			protected void handleResult(BaseResult result) {
				String msg = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error"));
				// Code 0 reports success with the info from detailResp.getDetail(). Any other
				// code, or a null result, reports failure with null info.
				RealNameDetailWrapperResp wrapperResult = (RealNameDetailWrapperResp) result;
				if (wrapperResult != null) {
					if (wrapperResult.code == 0) {
						callback.onResult(true, wrapperResult.detailResp.getDetail().realNameInfo);
					} else {
						if (wrapperResult.message != null && !wrapperResult.message.equals("")) {
							msg = wrapperResult.message;
						}
						callback.onResult(false, null);
					}
				} else {
					callback.onResult(false, null);
				}
				// Only this task's own reference is cleared; a newer request keeps its task.
				if (RealNameManager.this.task == this) RealNameManager.this.task = null;
			}

			@Override
			protected BaseResult doInBackground() {
				return requestDetail();
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onCancelled() {
				String msg = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_activate_cancel"));
				callback.onResult(false, null);
				// Only this task's own reference is cleared; a newer request keeps its task.
				if (RealNameManager.this.task == this) RealNameManager.this.task = null;
			}

			@Override
			protected void onPostExecute(BaseResult result) {
				handleResult(result);
			}
		};
		this.task.execute();
	}

	/**
	 * The field is cleared at once, so the cancelled task's later onCancelled finds a different
	 * value and leaves the field alone.
	 */
	public void cancelTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		cancelTask();
		super.finalize();
	}
	
	/** 打开充值实名认证页面 */
	public void openChargeRealName(Activity activity, String userName, RealNameCallback callback) {
		// Same rules as openRealName, but it opens the charge real-name view.
		if (userName == null || userName.trim().equals("")) {
			callback.onResult(false, null);
			return;
		}
		try {
			ManagementCenterActivity.resultCallback = callback;
			Intent intent = new Intent(activity, ManagementCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.CHARGE_REALNAME_VIEW_ID.getValue());
			activity.startActivity(intent);
		} catch (Exception e) {}
	}
	
}
