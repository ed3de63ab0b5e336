/*
 * Prompt view that restores a saved login automatically. The constructor builds the prompt and
 * calls startAutoLogin, which initializes the SDK and may first show a coupon notice.
 * scheduleAutoLogin then waits three seconds and requests an account login. The loginSucceeded and
 * autoLoggedIn flags set by those callbacks tell finishAutoLogin, reached by back or the button,
 * whether to open the normal login flow. Every failure dismisses loadingDialog and falls back to
 * LoginActivity.startLoginFlow.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.SdkInitializer;
import com.abc.sdk.SdkInitializer.InitCallback;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.pay.common.views.PayNoticeDialog;
import com.abc.sdk.utils.ResUtil;

/**
 * 登录状态更新的提示界面
 */
public class AutoLoginView extends LinearLayout implements View.OnClickListener {

	private TextView titleView;
	private Button loginButton;
	private View contentView;
	private PayNoticeDialog confirmDialog =null;
	private Dialog loadingDialog;
	private String userName, password;
	private CountDownTimer countDownTimer;
	private Activity activity;
	/**
	 * loginSucceeded turns true once SDK initialization succeeds; autoLoggedIn turns true once the
	 * account login request succeeds.
	 */
	private boolean loginSucceeded = false, autoLoggedIn = false;
	private ILoginCallback loginCallback;
	private int loginType;
	private boolean rememberLogin, keepSession = false;
	private boolean forceLogin = false;

	public AutoLoginView(Activity activity, int loginType, Dialog loadingDialog, String userName,
			String password, boolean rememberLogin, ILoginCallback loginCallback, boolean keepSession,boolean forceLogin) {
		super(activity);
		this.setOrientation(LinearLayout.VERTICAL);
		this.activity = activity;
		this.loginCallback = loginCallback;
		this.loadingDialog = loadingDialog;
		this.userName = userName;
		this.password = password;
		this.keepSession = keepSession;
		this.rememberLogin = rememberLogin;
		this.loginType = loginType;
		this.forceLogin = forceLogin;
		
		
		this.setClickable(true);
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		int layoutId = ResUtil.getLayoutId(activity, "abc_login_popuwindow");
		contentView = layoutInflater.inflate(layoutId, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		loginButton = (Button) contentView.findViewById(ResUtil.getId(activity, "abc_login_popuwind_bt"));
		loginButton.setEnabled(true);
		loginButton.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(ResUtil.getId(activity, "abc_popuwind_title"));
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int stringId = ResUtil.getStringId(activity, "abc_login_popuwind_title");
		String title = activity.getResources().getString(stringId);
		// Every "x" in the title string is replaced: by the user name for login types 1 and 11,
		// otherwise by the literal 您.
		title = title.replace("x", (1 == loginType
										|| 11 == loginType) ? userName : "您");
		titleView.setText(title);
		// Called from the constructor, so initialization starts as soon as the view is created.
		startAutoLogin();
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finishAutoLogin();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 结束自动登录
	 */
	private void finishAutoLogin() {
		// Cancels the init, the current login task and the countdown before choosing what to open.
		SdkInitializer.getInstance().cancelInit();
		LoginRequester.cancelCurrentTask();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// After a successful init with no completed auto-login, the login flow opens with true as
		// its third argument; after a failed or unfinished init it opens with false. Once
		// auto-login has completed, nothing opens and only the dialog is dismissed.
		if (loginSucceeded) {
			if (!autoLoggedIn) {
				LoginActivity.startLoginFlow(activity, rememberLogin, true, loginCallback, false, keepSession, forceLogin);
			}
		} else {
			LoginActivity.startLoginFlow(activity, rememberLogin, false, loginCallback, false, keepSession, forceLogin);
		}
		loadingDialog.dismiss();
	}

	/**
	 * 开始自动初始化sdk
	 */
	public void startAutoLogin() {
		Context context = activity.getBaseContext();
		// Without a network no init is attempted: a toast appears and the normal login flow opens
		// immediately.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			String msg = ResourceHelper.getString(context, ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
			showToast(msg);
			loadingDialog.dismiss();
			LoginActivity.startLoginFlow(activity, rememberLogin, false, loginCallback, false, keepSession, forceLogin);
		} else {
			// 初始化SDK
			SdkInitializer.getInstance().startInit(activity, true, rememberLogin, new InitCallback() {
				@Override
				public void onResult(boolean result, String message, String couponName, String couponExpireTime) {
					// isInitCanceled drops a result that arrives after finishAutoLogin has called
					// cancelInit.
					if (result && !SdkInitializer.getInstance().isInitCanceled()) {
						loginSucceeded = result;
						//没有优惠券信息时直接自动登录
						if((StringUtil.isBlank(couponName) || StringUtil.isBlank(couponExpireTime))){
							scheduleAutoLogin(loginType, userName, password);
						} else {
							// The notice is keyed by the md5 of the expiry time. If that key
							// matches the stored one and isCouponNoticeOpen is false, the notice
							// is skipped. Otherwise the key is stored and the dialog must be
							// tapped before the countdown starts.
							String couponId = DeviceIdentity.md5(couponExpireTime);
							if(couponId.equals(SdkBaseInfo.getCouponNoticeId(activity)) && !SdkBaseInfo.isCouponNoticeOpen(activity)){
								scheduleAutoLogin(loginType, userName, password);
							} else {
								SdkBaseInfo.setCouponNoticeId(activity, couponId);
								confirmDialog = new PayNoticeDialog(activity,
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmDialog.cancel();
												confirmDialog = null;
												scheduleAutoLogin(loginType, userName, password);
											}
										}, couponName, StringUtil.toHalfWidth(couponExpireTime));
								confirmDialog.show();
							}
						}
					} else {
						if (message != null && !"".equals(message)) {
							showToast(message);
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						LoginActivity.startLoginFlow(activity, rememberLogin, false, loginCallback, false, keepSession, forceLogin);
					}
				}
			});
		}
	}

	/**
	 * 倒计时结束后自动登录
	 */
	public void scheduleAutoLogin(final int loginType, final String userName,
			final String password) {
		// 3000 ms in total with 1000 ms ticks that do nothing, so the login request fires once,
		// three seconds after scheduling.
		countDownTimer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				LoginRequester.requestAccountLogin(activity, true, loginType,
						new LoginRequester.ResultCallback() {
							@Override
							public void call(LoginResult loginResult, int loginType, boolean success,
									String message) {
								if(loadingDialog!=null){								
									loadingDialog.dismiss();
								}
								if (success) {
									autoLoggedIn = success;
									LoginActivity.notifyLoginSucceeded(activity, loginResult, loginType);
								} else {
									showToast(message);
									// The timer reference is cleared here, so a later
									// finishAutoLogin has no countdown left to cancel.
									if (countDownTimer != null) {
										countDownTimer.cancel();
										countDownTimer = null;
									}
									LoginActivity.startLoginFlow(activity, rememberLogin, true, loginCallback, false, keepSession, forceLogin);
								}
							}
						}, userName, password);
			}
		}.start();
	}

	/**
	 * 统一用户显示提示
	 */
	public void showToast(final String message) {
		// Posts to the UI thread, so callers need not be on it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 登录点击
	 */
	@Override
	public void onClick(View v) {
		// Only the login button is wired here; tapping it during the countdown abandons auto-login
		// the same way as back.
		if (v.getId() == loginButton.getId()) {
			finishAutoLogin();
		}
	}
}
