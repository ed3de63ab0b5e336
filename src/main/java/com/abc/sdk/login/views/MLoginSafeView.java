/*
 * Shows a login screen where the user enters a phone number and an SMS verification code.
 * LoginActivity places it on its view stack, either full screen or as a centered dialog. The
 * constructor builds and wires the widgets through initViews(). Attach-time code sizes the window
 * and applies server flags, and onClick routes each tap to a code request, code login, one-key
 * quick login, a terms page or a switch to the common login view. A successful code request starts
 * a CountDownTimer whose tick and timeout messages reach a Handler, which shows the remaining
 * seconds on the get-code button and re-enables it at the end. Detaching restores a full-screen
 * window and cancels outstanding requests.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.DevBase.PermissionFlags;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.model.EmptyResp;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

/**
 * Widgets with click handling register this view as their listener, so onClick tells them apart by
 * the resource ids kept in the int fields below.
 */
public class MLoginSafeView extends BaseView {

	/**
	 * Message codes for the handler: MSG_TICK redraws the countdown on the get-code button, and
	 * MSG_TIMEOUT restores the button's label and clickability.
	 */
	private final static int MSG_TICK = 1;
	private final static int MSG_TIMEOUT = 2;

	/**
	 * Length of the resend lockout; the timer below runs COUNTDOWN_SECONDS * 1000 = 30000 ms with
	 * a 1000 ms interval.
	 */
	private final static int COUNTDOWN_SECONDS = 30;

	/**
	 * Resource ids are looked up by name in initViews(), and onClick compares the clicked view's
	 * id against them.
	 */
	private int changeCommonViewId;

	private int getVcodeButtonId;
	private int loginButtonId;
	private int closeButtonId;
	private int phoneTextViewId;
	private int phoneViewId;
	private int qqTextViewId;
	private int qqViewId;

	private int protocolTextViewId;
	private int quickLoginId;
	private int privateAgreementId;

	private VerifyCodeManager verifyCodeManager;

	private LoginActivity loginActivity = null;
	private Button getVcodeButton = null;
	private Button loginButton = null;
	private ImageView closeButton = null;
	/**
	 * Seconds shown on the button; each timer tick lowers it by one, and only onFinish resets it
	 * to 30.
	 */
	private int countdownSeconds = COUNTDOWN_SECONDS;
	/**
	 * Created in initViews(); the timer callbacks and the code-request result handler post to it,
	 * and the timer callbacks skip posting while it is null.
	 */
	private Handler handler = null;
	/**
	 * Started only after a successful code request. Each tick lowers the counter and posts
	 * MSG_TICK, and onFinish resets the counter before posting MSG_TIMEOUT.
	 */
	public CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			countdownSeconds--;

			if (handler != null) {
				Message msg = new Message();
				msg.what = MSG_TICK;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFinish() {
			countdownSeconds = COUNTDOWN_SECONDS;

			if (handler != null) {
				Message msg = new Message();
				msg.what = MSG_TIMEOUT;
				handler.sendMessage(msg);
			}
		}
	};

	private EditText usernameEdit = null;
	private EditText vcodeEdit = null;

	/**
	 * Set by the login branch of onClick and passed on to loginWithVerifyCode.
	 */
	private String phone = null;
	private String vcode = null;
	private TextView phoneTextView = null;
	private TextView changeCommonView = null;
	private TextView protocolTextView = null;
	private TextView qqTextView = null;
	private TextView quickLoginView = null;
	private TextView privateAgreementView = null;

	private TextView agreementTitleView = null;

	private MLoginCommonView commonView = null;
	private MLoginPasswordView passwordView = null;

	private View phoneContainer = null;
	private View qqView;
	private View termsLayout = null;

	private View headImage = null;

	/**
	 * Last stored account; a non-empty accountName hides the quick-login link.
	 */
	private AccountInfo savedAccount;

	private boolean isDialog = false;

	/**
	 * Time of the last accepted quick-login tap, used by the 2000 ms throttle in onClick.
	 */
	private long lastQuickLoginTime = 0;
	private long lastClickTime = 0;
    private CheckBox agreeCheckBox;

    /**
     * Register switch value, re-read from SdkBaseInfo on each attach.
     */
    private String loginState = "1";

	public MLoginSafeView(LoginActivity activity, boolean isDialog) {
		super(activity, ResUtil.getLayoutId(activity, isDialog ? "abc_mlogin_safe_dialog_view" : "abc_mlogin_safe_view"));
		this.loginActivity = activity;
		this.isDialog = isDialog;
		// initViews() must run here because onAttachedToWindow and onClick use the views and the handler
		// it binds.
		initViews();
	}

	@Override
	protected void finalize() throws Throwable {
		// The timer callbacks check handler for null, so clearing it stops them from posting.
		handler = null;
		super.finalize();
	}

	@Override
	protected void onAttachedToWindow() {
		// Read on each attach, so a changed switch takes effect; any value other than "1" hides
		// quick login, and no code here shows the link again.
		loginState = SdkBaseInfo.getRegisterSwitch(getContext());
		if (!loginState.equals("1")){
			quickLoginView.setVisibility(View.GONE);
		}

		if (isDialog) {
			// Dialog mode switches the theme and shrinks the window to a 320 dp wide box centered
			// on screen.
			loginActivity.setTheme(ResUtil.getStyleId(loginActivity, "abc_DialogTheme"));

			// 取得当前屏幕大小
			Display display = loginActivity.getWindowManager().getDefaultDisplay();
			
			WindowManager.LayoutParams params = loginActivity.getWindow().getAttributes();
			// Base height is 200 dp, grown to 220 dp when the terms row is visible.
			int heightDP = 200;
			// isShown() depends on initViews() having set the terms layout's visibility, and it is only
			// true once every ancestor is visible too.
			if (termsLayout.isShown()) {
				heightDP += 20;
			}
            int orientation = loginActivity.getResources().getConfiguration().orientation;
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			    // The dp height is converted to pixels and capped at the display height; for
			    // example, if it converts to 660 px on a 600 px-tall display, the window gets 600.
			    params.height = DensityUtil.dip2px(loginActivity, heightDP);
                if (params.height > display.getHeight()) {
                    params.height = display.getHeight();
                }
			} else {
                // Landscape uses the same height rule and cap as portrait.
                params.height = DensityUtil.dip2px(loginActivity, heightDP);
                if (params.height > display.getHeight()) {
                    params.height = display.getHeight();
                }
			}
			params.width = DensityUtil.dip2px(loginActivity, 320);
			params.gravity = Gravity.CENTER;
			loginActivity.getWindow().setAttributes(params);
		}

		// Hide header image when the flag is 0
		if (PermissionFlags.FLAG_02 == 0) {
			headImage.setVisibility(View.GONE);
			
			// Show the title bar or hide logo and title bar depending on the flag
			if (PermissionFlags.FLAG_01 == 1) {
				this.loginActivity.showTitleBar(true);
				this.loginActivity.setTitleDesc(0,
						ResourceHelper.getString(getContext(),
								ResUtil.getStringId(loginActivity, "abc_login_title")));
			} else if (PermissionFlags.FLAG_01 == 0) {
				// FLAG_01 == 0 hides both the logo and title bars, and any other FLAG_01 value
				// besides 1 leaves them as they are; the header image stays hidden in every case.
				this.loginActivity.showLogoBar(View.GONE);
				this.loginActivity.showTitleBar(false);
			}
			
		} else {
			// Any FLAG_02 value other than 0 shows the header image and leaves the title and logo
			// bars untouched here.
			headImage.setVisibility(View.VISIBLE);
		}

		// No title for dialog mode
		if (isDialog) {
			// Runs after the flag block, so in dialog mode it overrides a title bar shown above
			// for FLAG_01 == 1.
			loginActivity.showTitleBar(false);
		}
		// Requests a redraw because visibility and window size may have changed above.
		this.postInvalidate();
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		long now = System.currentTimeMillis();
		lastClickTime = now;

		if (id == closeButtonId) {
			// Hide the soft keyboard first so it does not stay up after this view is popped.
			InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			loginActivity.onBackPressed();
			
		} else if (id == changeCommonViewId) {
			// Pops this view before pushing the common login view, so the two replace each other
			// instead of stacking.
			loginActivity.popViewFromStack();
			loginActivity.pushViewToStack(new MLoginCommonView(loginActivity, isDialog));
			
		} else if (id == getVcodeButtonId) {
			String number = usernameEdit.getText().toString().trim();
			if (number != null) {
				number = number.trim();

				// checkPhone returns InputValidator.VALID for a good number and otherwise a
				// message, which is shown as a toast; nothing is sent in that case.
				String pattern = InputValidator.checkPhone(number, loginActivity);
	            if (!pattern.equals(InputValidator.VALID)) {
	                loginActivity.showToastMsg(pattern);
	                return;
	            }

				// 调用获取验证码的接口方法，获取验证码
	            requestVerifyCode(loginActivity, null, number, VerifyCodeManager.VcodeType.MOBILE_LOGIN_TYPE);
			}
			
		} else if (id == loginButtonId) {
			// Validates both phone and code here; loginWithVerifyCode then repeats the checks and
			// adds a network check.
			phone = usernameEdit.getText().toString();
			if (phone != null) {
				phone = phone.trim();
				String pattern = InputValidator.checkPhone(phone, getContext());
	            if (!pattern.equals(InputValidator.VALID)) {
	                loginActivity.showToastMsg(pattern);
	                return;
	            }
	            
				vcode = vcodeEdit.getText().toString();
				pattern = InputValidator.checkVerifyCode(vcode, getContext());
				if (!pattern.equals(InputValidator.VALID)) {
				    loginActivity.showToastMsg(pattern);
					return;
				}
				
				// 验证码登录
				loginWithVerifyCode(phone, vcode);
				// Records the analytics click after the request is issued, whatever its outcome,
				// tagged with the VIP level as a string.
				Point.doCLICK(loginActivity, new ClickData("EV-ClickLGCD03", "" + SessionPrefs.getVipLevel(loginActivity)));
			}
			
		} else if (id == protocolTextViewId) {
			// Both links push a TermsView on top of this view; the private-policy link passes
			// TermsUrlType.USR_PRIVATE_URL.
			loginActivity.pushViewToStack(new TermsView(loginActivity));
		} else if (id == privateAgreementId) {
			loginActivity.pushViewToStack(new TermsView(loginActivity, TermsView.TermsUrlType.USR_PRIVATE_URL));
		} else if (id == quickLoginId) {
			// A tap counts only if more than 2000 ms have passed since the last accepted one; taps
			// at 10000 and 11500 ms run once, and a third at 12100 ms runs again. The stored time
			// starts at 0, so the first tap passes.
			if (now - lastQuickLoginTime > 2000) {
				lastQuickLoginTime = now;
				quickLogin();
			}
		} 
	}

	@Override
	protected void onDetachedFromWindow() {
		// This restores the common theme and a full-screen window so the next view is not left at
		// dialog size, then cancels pending requests through cancelRequests().
		loginActivity.setTheme(ResUtil.getStyleId(loginActivity, "abc_commonTheme"));

		// 设置窗口大小为全屏
		Display display = loginActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = loginActivity.getWindow().getAttributes();
		// Size is taken from the display, undoing the 320 dp dialog box set on attach.
		params.height = display.getHeight();
		params.width = display.getWidth();
		loginActivity.getWindow().setAttributes(params);

		cancelRequests();
		super.onDetachedFromWindow();
	}

	/**
	 * Login with VCode.
	 */
	private synchronized void loginWithVerifyCode(final String mobile, final String vcode) {

		// Synchronized on this view. An invalid phone, an invalid code or no network each shows a
		// toast and returns before any request is sent or waiting dialog is shown.
		String pattern = InputValidator.checkPhone(mobile, getContext());
        if (!pattern.equals(InputValidator.VALID)) {
            loginActivity.showToastMsg(pattern);
            return;
        }

        pattern = InputValidator.checkVerifyCode(vcode, getContext());
        if (!pattern.equals(InputValidator.VALID)) {
            loginActivity.showToastMsg(pattern);
            return;
        }

		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			loginActivity.showToastMsg(ResourceHelper.getString(getContext(),
			    ResUtil.getStringId(loginActivity, "abc_no_netwrok_connected")));
			return;
		}

		// Account login with the mobile number and code. The waiting dialog is shown after this
		// call and is dismissed first thing in the callback.
		LoginRequester.requestAccountLogin(loginActivity, false, 11,
			new LoginRequester.ResultCallback() {
			    
				@Override
				public void call(final LoginResult result, final int result_type,
				    final boolean isSuccess, final String errorMsg) {
					loginActivity.cancelWaitingDialog();
					// When VerifyCodeManager.sending is true, the login counts as a new phone
					// registration. The flag is cleared, the registration is reported to
					// ChannelManager and MLoginPasswordView is pushed; success is announced only
					// when that view calls perform().
					if (isSuccess && VerifyCodeManager.sending) {
						VerifyCodeManager.sending = false;
						ChannelManager.onNormalRegister("phone");
						passwordView = new MLoginPasswordView(loginActivity, isDialog, new MLoginPasswordView.Callback() {
							@Override
							public void perform() {
								if (loginActivity instanceof LoginActivity) {
									LoginActivity.notifyLoginSucceeded(loginActivity, result, result_type);
								} 
							}
						}, mobile);
						loginActivity.pushViewToStack(passwordView);
						return;
					} else {
						// Otherwise success is announced right away, and failure shows the
						// server's errorMsg.
						if (isSuccess) {
							if (loginActivity instanceof LoginActivity) {
								LoginActivity.notifyLoginSucceeded(loginActivity, result, result_type);
							} 
						} else {
							loginActivity.showToastMsg(errorMsg);
						}
					}
				}
			}, mobile, vcode
		);
		
		loginActivity.showWaitingDialog();
	}

	/**
	 * Holds at most one code request; each new call cancels the previous one.
	 */
	private BackgroundTask<BaseResult> vcodeTask = null;

	/**
	 * Send request to server and get a verification code.
	 */
	public synchronized void requestVerifyCode(final BaseActivity host, final String uid,
	    final String username, final VerifyCodeManager.VcodeType vcodeType) {

		// The host activity is a parameter, so toasts and the waiting dialog go to it, while the
		// button, handler and timer belong to this view.
		String pattern = InputValidator.checkPhone(username, host);
        if (!pattern.equals(InputValidator.VALID)) {
            host.showToastMsg(pattern);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(host)) {
            host.showToastMsg(ResourceHelper.getString(host, ResUtil.getStringId(host, "abc_no_netwrok_connected")));
            return;
        }

        // Cancel any request in flight so only the newest response drives the button and
        // countdown.
        if (vcodeTask != null) {
            vcodeTask.cancel(true);
            vcodeTask = null;
        }

		vcodeTask = new BackgroundTask<BaseResult>() {

			@Override
			protected BaseResult doInBackground() {
				// uid is passed through unchanged (the get-code button sends null), and
				// vcodeType.id selects the kind of code.
				BaseResult baseResult = null;
				baseResult = LoginApi.getInstance(host)
					.getVerifyCode(uid, username, vcodeType.id);
				return baseResult;
			}

			@Override
			protected void onPostExecute(BaseResult output) {
				handleResult(output);
			}

			protected void handleResult(BaseResult result) {
				host.cancelWaitingDialog();
				Logger.debug("Getting VCODE response is received");
				// A null result counts as a network error. Otherwise it is read as an EmptyResp,
				// where code 0 means the code was sent.
				if (result != null) {
					EmptyResp response = (EmptyResp) result;
					if (response.code == 0) {
						host.showToastMsg(ResourceHelper.getString(host,
								ResUtil.getStringId(host, "abc_get_vcode_succeeded")));
						// 发送验证码倒计时消息
						Message msg = new Message();
						// This immediate tick shows the full 30 on the button before the timer's
						// own ticks count down. The button stays unclickable until MSG_TIMEOUT.
						msg.what = MSG_TICK;
						handler.sendMessage(msg);
						if (countDownTimer != null) {
							countDownTimer.start();
						}
					} else {
						// Failure re-enables the button at once; the server message is shown only
						// when it is non-empty.
						getVcodeButton.setClickable(true);
						if (response.message != null && !"".equals(response.message)) {
							host.showToastMsg(response.message);
						}
					}
				} else {
					getVcodeButton.setClickable(true);
					host.showToastMsg(ResourceHelper.getString(host, ResUtil.getStringId(host, "abc_netwrok_error")));
				}
			}

			@Override
			protected void onCancelled() {
				// A cancelled request leaves the button clickable and the dialog closed.
				getVcodeButton.setClickable(true);
				host.cancelWaitingDialog();
			}

			@Override
			public Activity getOwnerActivity() {
				return host;
			}
		};

		vcodeTask.execute();

		// Disabled right after the task starts. The failure, null-result and cancel paths
		// re-enable it, while a successful send waits for MSG_TIMEOUT.
		getVcodeButton.setClickable(false);
		host.showWaitingDialog();
	}

	/**
	 * Looks up each widget by resource name, registers click listeners, sets visibility from
	 * SdkBaseInfo and SdkSettings, and creates the countdown handler.
	 */
	public void initViews() {
		//关闭按钮
		closeButtonId = ResUtil.getId(getContext(), "mlogin_close");
        closeButton = (ImageView) findViewById(closeButtonId);
        closeButton.setOnClickListener(this);
        // The close button appears only in dialog mode.
        if (isDialog) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        
        phoneTextViewId = ResUtil.getId(getContext(), "mlogin_server_view_phonenumber");
        phoneTextView = (TextView) findViewById(phoneTextViewId);
        phoneViewId = ResUtil.getId(getContext(), "abc_mlogin_server_phone_view");
        phoneContainer = findViewById(phoneViewId);
        // Notice text fills the phone row, and null or blank text hides the whole row; the QQ row
        // below works the same way with the login URL.
        String phone = SdkBaseInfo.getNoticeText(loginActivity);
        if (phone == null || phone.trim().equals("")) {
        	phoneContainer.setVisibility(View.GONE);
        } else {
	        phoneTextView.setText(phone);
	        phoneContainer.setVisibility(View.VISIBLE);
        }
                
        qqTextViewId = ResUtil.getId(getContext(), "mlogin_server_qqnumber");
        qqTextView = (TextView) findViewById(qqTextViewId);
        qqViewId = ResUtil.getId(getContext(), "mlogin_server_qq_view");
        qqView = findViewById(qqViewId);
        String loginUrl = SdkBaseInfo.getLoginUrl(loginActivity);
        if (loginUrl == null || loginUrl.trim().equals("")) {
        	qqView.setVisibility(View.GONE);
        } else {
	        qqTextView.setText(loginUrl);
	        qqView.setVisibility(View.VISIBLE);
        }
        
        //验证码登录时，获取验证码按钮
        getVcodeButtonId = ResUtil.getId(getContext(), "abc_mlogin_get_vercode");
        getVcodeButton = (Button) findViewById(getVcodeButtonId);
        getVcodeButton.setOnClickListener(this);
        
        // 登录UID
        usernameEdit = (EditText) findViewById(ResUtil.getId(getContext(), "abc_login_username_et"));
        usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Prefills the last login phone when present, and sets the stored phone verification code
        // to empty.
        String phoneNumber = SdkBaseInfo.getLoginPhone(getContext());

        SdkBaseInfo.setPhoneVerCode(getContext(), "");
        if (phoneNumber != null && !phoneNumber.equals("")) {
            usernameEdit.setText(phoneNumber);
        }

        // 登录验证码
        vcodeEdit = (EditText) findViewById(ResUtil.getId(getContext(), "abc_login_vercode_et"));
        vcodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // 登录按钮
        loginButtonId = ResUtil.getId(getContext(), "abc_mlogin_btn");
        loginButton = (Button) findViewById(loginButtonId);
        loginButton.setOnClickListener(this);

        protocolTextViewId = ResUtil.getId(getContext(), "abc_reg_txt_protocal");
        protocolTextView = (TextView) findViewById(protocolTextViewId);
        protocolTextView.setOnClickListener(this);
        protocolTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        agreementTitleView = (TextView) findViewById(ResUtil.getId(getContext(), "abc_agreement_and_title"));
        privateAgreementId = ResUtil.getId(getContext(), "abc_private_agreement_protocal");
        privateAgreementView = (TextView) findViewById(privateAgreementId);
        privateAgreementView.setOnClickListener(this);
        privateAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsLayout = findViewById(ResUtil.getId(getContext(), "abc_reg_terms_layout"));
        String termsUrl = SdkBaseInfo.getUserAgreementUrl(getContext());
        String privateUrl = SdkBaseInfo.getPrivateUrl(getContext());
        // The terms row is hidden only when both URLs are null or empty; the joint title needs
        // both URLs, and each link needs its own. For example, with the terms URL set and the
        // private URL empty, the row and terms link show while the title and private link are
        // hidden.
        if ((termsUrl == null || "".equals(termsUrl)) && (privateUrl == null || "".equals(privateUrl))) {
            termsLayout.setVisibility(View.GONE);
        } else {
            termsLayout.setVisibility(View.VISIBLE);
        }

        if (termsUrl != null && !"".equals(termsUrl) && privateUrl != null && !"".equals(privateUrl)) {
            agreementTitleView.setVisibility(View.VISIBLE);
        }else{
            agreementTitleView.setVisibility(View.GONE);
        }
        if (termsUrl != null && !"".equals(termsUrl)) {
            protocolTextView.setVisibility(View.VISIBLE);
        } else {
            protocolTextView.setVisibility(View.GONE);
        }
        
		if (privateUrl != null && !"".equals(privateUrl)) {
		    privateAgreementView.setVisibility(View.VISIBLE);
		} else {
		    privateAgreementView.setVisibility(View.GONE);
		}

        quickLoginId = ResUtil.getId(getContext(), "abc_mlogin_quicklogin");
        quickLoginView = (TextView) findViewById(quickLoginId);
        quickLoginView.setOnClickListener(this);
        savedAccount = AccountProvider.getLastAccount(loginActivity);
        // A saved account with a non-empty name hides quick login; an exception while reading it
        // leaves the link as it is.
        if (savedAccount != null) {
        	try {
	            if (savedAccount.accountName != null && !savedAccount.accountName.equals("")) {
	            	quickLoginView.setVisibility(View.GONE);
	            }
        	} catch (Exception e) {
        	}
        }

        changeCommonViewId = ResUtil.getId(getContext(), "abc_mlogin_changecommon_view");
        changeCommonView = (TextView) findViewById(changeCommonViewId);
        changeCommonView.setOnClickListener(this);
        // The switch to the common login view is offered only when SdkSettings.inputLoginMode is
        // set.
        if (SdkSettings.inputLoginMode) {
            changeCommonView.setVisibility(View.VISIBLE);
		} else {
            changeCommonView.setVisibility(View.GONE);
		}
        
		//处理倒计时消息，更新获取验证码按钮文字
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case MSG_TICK:
                            getVcodeButton.setText(countdownSeconds + "");
                            break;
                        case MSG_TIMEOUT:
                            if (MLoginSafeView.this != null) {
                                getVcodeButton.setClickable(true);
                                getVcodeButton.setText(ResUtil.getStringId(getContext(), "abc_vcode_submit_bt"));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }; 
                
        headImage = findViewById(ResUtil.getId(getContext(), "mlogin_head_img"));

        agreeCheckBox = (CheckBox) findViewById(ResUtil.getId(getContext(), "abc_reg_cb_sele"));
        // The initial state comes from SdkSettings.payEnabled.
        agreeCheckBox.setChecked(SdkSettings.payEnabled);
	}

	/**
	 * Cancels the login request and the verification code request.
	 */
	public void cancelRequests() {
		LoginRequester.cancelCurrentTask();
		
		// Clearing vcodeTask lets the next requestVerifyCode start without cancelling again.
		if (vcodeTask != null) {
			vcodeTask.cancel(true);
			vcodeTask = null;
		}
	}

	/**
	 * Returns true when the agreement box is checked; otherwise it shows a reminder and returns
	 * false. In this view only quick login checks it.
	 */
	private boolean isAgreementChecked() {
        if (agreeCheckBox.isChecked()) {
            return true;
        }
        Toast.makeText(getContext(), ResUtil.getStringId(getContext(), "abc_check_usr_private_agreement"), Toast.LENGTH_SHORT).show();
        return false;
    }

	private void quickLogin() {
		// Network, then agreement, are checked before the one-key request; if either fails, the
		// method returns without showing the waiting dialog.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			loginActivity.showToastMsg(ResourceHelper.getString(getContext(),
			    ResUtil.getStringId(loginActivity, "abc_no_netwrok_connected")));
			return;
		}

		if (!isAgreementChecked()) {
            return;
        }

		LoginRequester.requestOneKeyLogin(loginActivity, new LoginRequester.ResultCallback() {
			@Override
			public void call(final LoginResult result, final int result_type, final boolean isSuccess, String errorMsg) {
				loginActivity.cancelWaitingDialog();
				if (isSuccess) {
					// On success the last account is read again, and its name and password go to
					// AccountInfoView with the login result. Failure shows the generic network
					// error rather than errorMsg.
					AccountInfo account = AccountProvider.getLastAccount(loginActivity);
					AccountInfoView commonView = new AccountInfoView(loginActivity, account.accountName, account.password, result, result_type);
					loginActivity.pushViewToStack(commonView);
				} else {
					loginActivity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(loginActivity, "abc_netwrok_error")));
				}
			}
		});

		loginActivity.showWaitingDialog();
	}
	
}
