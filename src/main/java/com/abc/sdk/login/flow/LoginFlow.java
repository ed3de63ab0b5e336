/*
 * Drives the SDK's login, payment and game-quit entry points, choosing between the login screen, a
 * silent login with the stored account, a one-key login, and an ad shown first. The public login
 * methods check the network first and report -2 with the no-network string when it is down; pay
 * reports status -1 through its pay listener instead. verifyAndLogin is the shared path. With a
 * stored account it opens LoginActivity directly; without one it shows a waiting dialog, runs SDK
 * initialization, shows an ad, then calls loginWithSavedAccount, which sends the request through
 * LoginRequester and dismisses the dialog when the answer comes. The waiting dialog and the ad
 * dialog live in fields of the shared instance from getInstance, so calls made through it share
 * them.
 */
package com.abc.sdk.login.flow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.IABCGameQuitCallBack;
import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.SdkInitializer;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.image.cache.AdDialog;
import com.abc.sdk.common.image.cache.ImageLoader;
import com.abc.sdk.common.image.cache.ImageLoader.ImageLoadResult;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.utils.ResUtil;

public class LoginFlow {
	/**
	 * Created lazily by getInstance; the constructor is public as well, so other instances can
	 * exist beside this one.
	 */
	private static LoginFlow instance = null;
	
	/**
	 * Waiting dialog opened by verifyAndLogin when no account is stored; the init-failure branch
	 * or the callbacks in loginWithSavedAccount dismiss it, and a later call replaces the
	 * reference.
	 */
	private Dialog loginDialog = null;

	/**
	 * Holds the dialog from the latest successful ad image download; each new download overwrites
	 * it.
	 */
	private AdDialog adDialog = null;
	private ImageLoader imageLoader;
	private boolean adShowing;
	
	public LoginFlow()
	{
		imageLoader = new ImageLoader();
		adShowing = false;
	}
	
	/**
	 * Continuation that showAd runs when there is no ad URL, when the image load fails or is
	 * cancelled, and after each event the ad dialog reports.
	 */
	public interface Action{
		void run();
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized LoginFlow getInstance()
	{
		if (instance == null) {
			instance = new LoginFlow();
		}
		return instance;
	}

	public void checkRealNameStatus(final Activity activity) {
		final boolean firstLoginToday = StringUtil.isToday(SdkBaseInfo.getDanjiFirstLoginTime(activity));

		if (!SdkBaseInfo.isRank(activity) && !firstLoginToday && SessionPrefs.getVipLevel(activity) < 0) {
		}
	}
	
	/**
	 * Unlike loginIfNeeded, keeps the current session and opens LoginActivity straight away,
	 * without looking for a stored account.
	 */
	public void login(final Activity activity, final ILoginCallback callback)
	{
		// A null activity or callback returns silently, so the caller gets no callback at all.
		if (activity == null || callback == null) return;

		if(NetworkUtil.isNetworkAvailable(activity.getBaseContext())){
			RealNameSwitch.setSingleGame(activity, true);
		 	LoginActivity.startLoginFlow(activity, false, true, callback, false, false, false);
		}else {
			// -2 is the failure status this class reports through ILoginCallback; the result
			// object is null.
			callback.callback(-2, ResourceHelper.getString(activity.getBaseContext(), ResUtil.getStringId(activity,"abc_no_netwrok_connected")), null);
		}
	}

	/**
	 * Clears the stored session and then takes the shared verifyAndLogin path.
	 */
	public void loginIfNeeded(final Activity activity, final boolean canCancel, final ILoginCallback callback)
	{
		if (activity == null || callback == null) return;
		
		//先登出
		SessionPrefs.clearSession(activity);
		
		// canCancel decides what happens after a failed silent login: the login screen opens, or
		// the caller gets -2 with USER_QUIT.
		if (NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
			verifyAndLogin(activity, canCancel, callback);
		}
		else {
			callback.callback(-2,
					ResourceHelper.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")),
					null);
		}
	}
	
	/**
	 * Every click on the button runs verifyAndLogin again. When the stored account has a non-empty
	 * name and password, one login also starts right away, without waiting for a click.
	 */
	public void bindLoginButton(final Activity activity, final View loginButton, final boolean canCancel, final ILoginCallback callback)
	{
		if (activity == null || callback == null || loginButton == null) return;
		
		//先登出
		SessionPrefs.clearSession(activity);

		if (NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
			AccountInfo accountInfo = AccountProvider.getLastAccount(activity);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyAndLogin(activity, canCancel, callback);
				}
			});
			if (null != accountInfo&& !accountInfo.accountName.equals("") && !accountInfo.password.equals("")) {
				this.verifyAndLogin(activity, canCancel, callback);
			}
		}
		else {
			callback.callback(-2,
					ResourceHelper.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")),
					null);
		}
	}
	
	/**
	 * Starts PayActivity, logging in first when no session key is stored. Every outcome reaches
	 * the listener rather than a return value.
	 */
	public void pay(final Activity activity,
					final String productId,
					final String productName,
					final String productDesc,
					final String callbackInfo,
					final String extraField,
					final int money,
					final String extension,
					final String datetime,
					final int payType,
					final int orientation,
					final ABCPayListener listener)
	{


		RealNameSwitch.setSingleGame(activity, true);
		if (NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
			//没有登陆过，就先登陆
			String userId = SessionPrefs.getSessionKey(activity);
			// A null or empty session key counts as not logged in, and so does the text form of
			// Integer.MIN_VALUE.
			if (null == userId || userId.equals("") || userId.equals("-2147483648")) {
				// canCancel is false here, so a failed saved-account or one-key login is not
				// retried on the login screen.
				this.verifyAndLogin(activity, false, new ILoginCallback() {
					public void callback(int status, String desc, LoginResult result) {
						// Only status 0 goes on to payment. Any other login status becomes a pay
						// result with status -1, money 0 and the login message.
						if (status == 0)
						{
							PayActivity.start(activity,
									productId,
									productName,
									productDesc,
									callbackInfo,
									extraField,
									money,
									extension,
									datetime,
									payType,
									0,
									listener);
						}
						else
						{
							PayCallbackInfo payCallbackInfo = new PayCallbackInfo();
							payCallbackInfo.statusCode = -1;
							payCallbackInfo.money = 0.0;
							payCallbackInfo.desc = desc;
	            			listener.onPayFinish(payCallbackInfo);
						}
					}
				});
			} else {

				PayActivity.start(activity,
						productId,
						productName,
						productDesc,
						callbackInfo,
						extraField,
						money,
						extension,
						datetime,
						payType,
						0,
						listener);
			}
		}
		else {
			// With no network, the pay result carries status -1, money 0 and the no-network
			// string, and no login is attempted.
			String errorMessage = ResourceHelper.getString(activity.getBaseContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
			PayCallbackInfo payCallbackInfo = new PayCallbackInfo();
			payCallbackInfo.desc = errorMessage;
        	payCallbackInfo.money = 0.0;
        	payCallbackInfo.statusCode = -1;
			listener.onPayFinish(payCallbackInfo);
		}
	}

	/**
	 * When online, shows the quit ad, then tells ABCSdkManager the game is quitting before calling
	 * back. When offline, calls back at once without notifying the manager.
	 */
	public void handleGameQuit(final Activity activity, final IABCGameQuitCallBack callback) {
		if (NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
			showAd(activity, new Action() {
				@Override
				public void run() {
					ABCSdkManager.getInstance().onGameQuit(activity);
					callback.callback();
				}
			}, SdkSettings.appId, SdkSettings.appKey);
		} else {
			callback.callback();
		}
	}

	/**
	 * Loads the ad image asynchronously and continues with action when the ad flow reports back.
	 * With a null or empty URL, the action runs at once on the caller's thread.
	 */
	private void showAd(final Activity activity, final Action action, final String adUrl, final String appKey) {
		if( adUrl != null && !adUrl.equals("") )
		{
			imageLoader.load(activity, adUrl, new ImageLoader.ImageLoadListener(){
				
				@Override
				public void onImageLoaded(ImageLoadResult loadResult,
						Bitmap bitmap) {

	              // A cancelled or failed download reports the fail status in both arguments and
	              // goes straight to the action, with no dialog shown.
	              if( ImageLoadResult.DOWNLOAD_CANCEL == loadResult
	            		  || ImageLoadResult.DOWNLOAD_FAIL == loadResult )
	              {
	            	  AdStatusReporter.report(activity, AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue(), AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue());
	            	  
	            	  if (action != null) {
						action.run();
					}
	              }
	              else if( ImageLoadResult.DOWNLOAD_SUCCESS == loadResult )
	              {
	            	  adDialog = new AdDialog(activity, new AdDialog.AdDialogListener() {
						@Override
						public void onAdEvent(AdDialog.AdEvent adEvent) {
						
							// A display event reports success then fail, a click reports success
							// twice, and any other event reports fail twice.
							switch (adEvent) {
							case ADVERTISEMENT_DISPLAY_SUCCESS:
								AdStatusReporter.report(activity, AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_SUCCESS.getValue(), AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue());
								break;

		                    case ADVERTISEMENT_CLICK_SUCCESS :  
		                    	
		                    	AdStatusReporter.report(activity, AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_SUCCESS.getValue(), AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_SUCCESS.getValue());
								break;

		                    default: 
		                    	
		                    	AdStatusReporter.report(activity, AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue(), AdStatusReporter.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue());
		                        break;
							}

							// The action runs for each event the dialog reports, not only for the
							// last one.
							if (action != null) {
								action.run();
							}
						}
					}, bitmap, appKey);

	            	  adDialog.show();
	              }
				}
			});
		} else {
			if (action != null) {
				action.run();
			}
		}
	}
	
	/**
	 * With a stored account, this skips init, the ad and the waiting dialog and hands the whole
	 * login to LoginActivity. canCancel only matters on the other branch.
	 */
	private void verifyAndLogin(final Activity activity, final boolean canCancel, final ILoginCallback callback)
	{
			
		//弹出用户登录界面，如果没有记录的帐号密码后再走一键登录
			AccountInfo accountInfo = AccountProvider.getLastAccount(activity);
			if(accountInfo != null) {
					RealNameSwitch.setSingleGame(activity, true);
					LoginActivity.startLoginFlow(activity, false, false, callback, true,false,false);
			}else{
				// Kept in the field so the init-failure branch below, or the callbacks in
				// loginWithSavedAccount, can dismiss it later.
				this.loginDialog = WaitingDialog.show(activity);

			// The ad and the saved-account login run only after initialization reports success. On
			// failure the dialog closes and the caller gets -2 with the init message.
			SdkInitializer.getInstance().startInit(activity, false, false, new SdkInitializer.InitCallback() {
				@Override
				public void onResult(boolean result, String message, String appId, String channelId) {
					RealNameSwitch.setSingleGame(activity, true);
					if (result) {
						showAd(activity, new Action() {
							@Override
							public void run() {

								// loginWithSavedAccount reads the stored account again rather than
								// reusing the null seen above.
								loginWithSavedAccount(activity, canCancel, callback);
							}
						}, SdkSettings.appId, SdkSettings.appKey);
					} else {
						WaitingDialog.dismissDialog(loginDialog);
						callback.callback(-2, message, null);
					}
				}
			});
			}
		
	}


	
	/**
	 * Uses a one-key login when there is no stored account or its name or password is empty.
	 * Otherwise it sends an account login of type 1 with trimmed credentials. Both callbacks
	 * dismiss the waiting dialog first.
	 */
	private void loginWithSavedAccount(final Activity activity, final boolean canCancel, final ILoginCallback callback) {
		AccountInfo accountInfo = AccountProvider.getLastAccount(activity);
		if (accountInfo == null || accountInfo.accountName.equals("") || accountInfo.password.equals("")) {
			LoginRequester.requestOneKeyLogin(activity, new LoginRequester.ResultCallback() {
				
				@Override
				public void call(LoginResult loginInfo, int showTips, boolean success, String errorInfo) {
					WaitingDialog.dismissDialog(loginDialog);
					if (success) {
						RealNameSwitch.setSingleGame(activity, true);
						// Success always reports status 0 with the text SUCCEEDED. Failure either
						// opens the login screen when canCancel is set or returns -2 with
						// USER_QUIT.
						callback.callback(0, "SUCCEEDED", loginInfo);
					} else {
						if (canCancel) {
							LoginActivity.startLoginFlow(activity,false,true, callback,false,false,false);
						} else {
							callback.callback(-2, "USER_QUIT", null);
						}
					}
				}
			});
		} else {
			// true makes the request silent, so a cancel produces no callback here.
			LoginRequester.requestAccountLogin(activity, true, 1, new LoginRequester.ResultCallback() {
				
				@Override
				public void call(LoginResult loginInfo, int showTips, boolean success, String errorInfo) {
					WaitingDialog.dismissDialog(loginDialog);
					if (success) {
						RealNameSwitch.setSingleGame(activity,true);
						callback.callback(0, "SUCCEEDED", loginInfo);
					} else {
						if (canCancel) {
							LoginActivity.startLoginFlow(activity, false, true, callback,false,false,false);
						} else {
							callback.callback(-2, "USER_QUIT", null);
						}
					}
				}
			}, accountInfo.accountName.trim(), accountInfo.password.trim());
		}
	}
}
