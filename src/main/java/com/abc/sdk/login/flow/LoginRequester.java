/*
 * Sends one-key and account login requests on a BackgroundTask and turns the server reply into a
 * LoginResult for a ResultCallback. Each request takes the busy flag through tryLock, then cancels
 * and replaces the static currentTask. A request made while the flag is held returns without
 * calling back. On a successful reply, buildLoginResult stores the credentials according to login
 * type. The caller hears of success at once, or only after accepting the privacy dialog when the
 * reply turns it on. Failures carry the server message, or a generic network error string when
 * that message is empty.
 */
package com.abc.sdk.login.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.LoginResult;
import com.abc.sdk.RealNameInfo;
import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.login.model.OneKeyGameWrapperResp;
import com.abc.sdk.login.model.UserLoginWrapperResp;
import com.abc.sdk.login.request.ProtocolIdentifyReq;
import com.abc.sdk.privacy.manager.PrivacyDialogManager;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;

/**
 * At most one login request runs at a time. The busy flag is taken through tryLock and released
 * when the task finishes or when cancelCurrentTask cancels it.
 */
public class LoginRequester {
	
	/**
	 * On every failure loginInfo is null and showTips is 0; on success errorInfo is null.
	 */
	public interface ResultCallback {
		public void call(LoginResult loginInfo, int showTips, boolean success, String errorInfo);
	}
	
	/**
	 * The task in flight, shared by both request kinds; it is set to null when the task finishes
	 * or is cancelled.
	 */
	private static BackgroundTask<BaseResult> currentTask = null;
	
	/**
	 * Read and written only inside the synchronized tryLock.
	 */
	private static boolean busy = false;

	/**
	 * Builds the result from values SessionPrefs already holds plus the reply fields, then records
	 * how the user logged in. Type 1 saves the account and password, type 11 saves them through
	 * setLoginPhoneAndCode, and any other type stores the account through setLastLoginThirdId.
	 */
	public synchronized static LoginResult buildLoginResult(Activity activity, int loginType, String account, String password
			, String secret, long userValidDuration, String userCertName, String subjectId, boolean adultLogin, RealNameInfo verified_infos)
	{
		String sessionKey = SessionPrefs.getSessionKey(activity);
		LoginResult pThisLoginResult = new LoginResult(
				sessionKey, SessionPrefs.getToken(activity), SessionPrefs.getStatusCode(activity), secret, 
				userValidDuration, userCertName, SessionPrefs.getNickname(activity), 
				subjectId, adultLogin, verified_infos);
		
		//记录下用户登录的方式
		if(1 == loginType) {
			AccountProvider.saveAccount(activity, account, password, userValidDuration);
		}else if(11 == loginType){
			SdkBaseInfo.setLoginPhoneAndCode(activity, account, password);
		}else{
			SdkBaseInfo.setLastLoginThirdId(activity, account);
		}
		//记录下用户登录过的的方式
		SdkBaseInfo.setLastLoginType(activity, loginType);
		
		return pThisLoginResult;
	}
	
	/**
	 * Does nothing when no task is stored; otherwise it calls cancel(true), forgets the task and
	 * clears the busy flag.
	 */
	public static void cancelCurrentTask()
	{
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
			tryLock(false);
		}
	}
	
	/**
	 * Returns silently when another request holds the flag, and the callback then never fires.
	 */
	public static void requestOneKeyLogin(final Activity activity, final ResultCallback callback)
	{
		if (!tryLock(true)) {
			return;
		}
		
		cancelCurrentTask();
		
		currentTask = new BackgroundTask<BaseResult>() {

			protected BaseResult requestLogin() {
				// Sends the current SdkSettings.adEnabled value, which a successful reply below
				// sets to false.
				ProtocolIdentifyReq req = new ProtocolIdentifyReq(SdkSettings.adEnabled);
				LoginApi api = LoginApi.getInstance(activity);

				return api.oneKeyLogin(req);
			}

			@Override
			protected BaseResult doInBackground() {
				return requestLogin();
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onCancelled() {
				String errorInfo = ResourceHelper.getString(activity,
						ResUtil.getStringId(activity, "abc_login_cancle"));
				// cancelCurrentTask has already released the lock; the caller hears the cancel.
				callback.call(null, 0, false, errorInfo);
			}

			protected void handleResult(BaseResult baseResult) {
				String errorInfo = ResourceHelper.getString(activity,
						ResUtil.getStringId(activity, "abc_netwrok_error"));
				if (baseResult == null) {
					callback.call(null, 0, false, errorInfo);
				} else {

					// oneKeyLogin's reply is expected to be a OneKeyGameWrapperResp; the cast
					// throws otherwise.
					OneKeyGameWrapperResp resp = (OneKeyGameWrapperResp) baseResult;
					if (baseResult.code == 0) {
						// The registration and the EV-Register point event, tagged with the stored
						// session key, are sent before the result is built.
						ChannelManager.onNormalRegister("Account");

						Point.doPoint(activity,
								new ActionData("EV-Register", SessionPrefs.getSessionKey(activity)));

						//解析登录返回协议的数据
						LoginResult pThisLoginResult = buildLoginResult(activity, 1, resp.oneKeyGame.sessionToken, resp.oneKeyGame.userId,
								resp.oneKeyGame.extraInfo, resp.oneKeyGame.timestamp, resp.oneKeyGame.sign, "ANDROID",
								resp.userInfo.realNameSwitch.isEnabled(), resp.userInfo.loginConfig.realNameInfo);

						//获取敏感控制开关
						final int showTips = resp.userInfo.loginStatus;
						// Cleared after a successful one-key login, so later one-key requests send
						// false.
						SdkSettings.adEnabled = false;

						if (resp.userInfo.menuEnabled) {
							// Success is reported only if the user accepts. Declining kills the app,
							// and first finishes the activity when it is a BaseActivity.
							PrivacyDialogManager.show(activity, 1, new PrivacyDialogManager.PrivacyCallback() {
								@Override
								public void onResult(boolean result) {
									if (result) {
										callback.call(pThisLoginResult, showTips, true, null);
									} else {
										if (activity instanceof BaseActivity) {
											activity.finish();
										}
										if (ABCSdkManager.getInstance().userListener != null)
										{
											ABCSdkManager.getInstance().userListener.killApp();
										}
									}
								}
							});
						} else {

							callback.call(pThisLoginResult, showTips, true, null);
						}
					} else {
						if (baseResult.message != null && !baseResult.message.equals("")) {
							errorInfo = baseResult.message;
						}
						callback.call(null, 0, false, errorInfo);
					}
				}

				// Every path through handleResult ends here, so the flag is freed for null, error
				// and success replies alike.
				currentTask = null;
				tryLock(false);
			}

			@Override
			protected void onPostExecute(BaseResult baseResult) {
				handleResult(baseResult);
			}
		};
		
		currentTask.execute();
	}

	/**
	 * args[0] is the account or phone and args[1] the password or code. A null array or an empty
	 * first argument fails at once with the network error string, before the flag is taken.
	 */
	public synchronized static void requestAccountLogin(final Activity activity, boolean silent, final int loginType,
													    final ResultCallback callback, final String... args)
	{
		if (args == null || TextUtils.isEmpty(args[0])) {
			String errorInfo = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error"));
			callback.call(null, 0, false, errorInfo);
			return;
		}
				
		if (!tryLock(true)) {
			return;
		}
		
		cancelCurrentTask();
		
		currentTask = new BackgroundTask<BaseResult>() {

			protected BaseResult requestLogin() {

				// Type 11 sends args[1] in the last slot with an empty password; other types send
				// it as the password with an empty last argument.
				if (11 == loginType) {
					LoginApi api = LoginApi.getInstance(activity);
					return api.login(args[0], "", loginType, args[1]);
				} else {
					LoginApi api = LoginApi.getInstance(activity);
					return api.login(args[0], args[1], loginType, "");
				}
			}

			@Override
			protected BaseResult doInBackground() {
				return requestLogin();
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onCancelled() {
				String errorInfo = ResourceHelper.getString(activity,
						ResUtil.getStringId(activity, "abc_login_cancle"));
				// Silent requests stay quiet on cancel.
				if (!silent) {
					callback.call(null, 0, false, errorInfo);
				}
			}

			protected void handleResult(BaseResult baseResult) {
				String errorInfo = ResourceHelper.getString(activity,
						ResUtil.getStringId(activity, "abc_netwrok_error"));
				if (baseResult == null) {
					// Only a silent request that was cancelled stays quiet; every other null reply
					// reports the network error.
					if (!silent || !isCanceled()) {
						callback.call(null, 0, false, errorInfo);
					}
					currentTask = null;
					tryLock(false);
				} else {

					UserLoginWrapperResp resp = (UserLoginWrapperResp) baseResult;
					if (baseResult.code == 0) {

						//解析登录返回协议的数据
						LoginResult pThisLoginResult = buildLoginResult(activity, loginType, args[0], args[1],
								resp.loginResp.supportSmsPrices, resp.loginResp.timestamp, resp.loginResp.sign, "ANDROID",
								resp.extraResp.realNameSwitch.isEnabled(), resp.extraResp.loginConfig.realNameInfo);

						//获取敏感控制开关
						final int showTips = resp.extraResp.loginStatus;

						// The reply's status is stored in SdkSettings.serverFlag before the caller
						// is told anything.
						SdkSettings.serverFlag = resp.extraResp.status;

						// Declining finishes the activity if it is a BaseActivity, and in both
						// branches asks userListener to kill the app when one is set.
						if (resp.extraResp.menuEnabled) {
							PrivacyDialogManager.show(activity, 1, new PrivacyDialogManager.PrivacyCallback() {
								@Override
								public void onResult(boolean result) {
									if (result) {
										// 用户接受隐私协议
										callback.call(pThisLoginResult, showTips, true, null);
									} else {
										// 用户不接受隐私协议，则 sdk 将关闭游戏
										if (activity instanceof BaseActivity) {
											activity.finish();
											if (ABCSdkManager.getInstance().userListener != null)
											{
												ABCSdkManager.getInstance().userListener.killApp();
											}
										}
										else
										{
											if (ABCSdkManager.getInstance().userListener != null)
											{
												ABCSdkManager.getInstance().userListener.killApp();
											}
										}
									}
								}
							});
							// The flag is freed here once show returns, separately from the
							// privacy answer.
							currentTask = null;
							tryLock(false);
						} else {
							// A silent request cancelled before its reply arrived drops the
							// success result and skips the activation event.
							if (silent && isCanceled()) {
								currentTask = null;
								tryLock(false);
								return;
							}

							callback.call(pThisLoginResult, showTips, true, null);

							// The activation point event is sent only on this path, after the
							// caller has heard of success.
							Point.doPoint(activity, new ActionData("EV-Activation", 300));

							currentTask = null;
							tryLock(false);
						}
					} else {
						// A non-empty server message replaces the generic network error text.
						if (baseResult.message != null && !baseResult.message.equals("")) {
							errorInfo = baseResult.message;
						}
						
						if (!silent || !isCanceled()) {
							callback.call(null, 0, false, errorInfo);
						}
						currentTask = null;
						tryLock(false);
					}
				}
			}

			@Override
			protected void onPostExecute(BaseResult baseResult) {
				handleResult(baseResult);
			}
		};
		
		currentTask.execute();
	}

	/**
	 * tryLock(true) takes the flag and returns true only if it was free; tryLock(false) frees it
	 * and returns true only if it was held. For example, two tryLock(true) calls in a row return
	 * true, then false.
	 */
	private synchronized static boolean tryLock(boolean lock)
	{
		if (lock) {
			if (busy) {
				return false;
			} else {
				busy = true;
				return true;
			}
		} else {
			if (busy) {
				busy = false;
				return true;
			}
		}
		return false;
	}
}
