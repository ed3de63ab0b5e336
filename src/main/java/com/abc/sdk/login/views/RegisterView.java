/*
 * Builds a registration screen inside LoginActivity with two modes: mode 1 registers a phone
 * number with an SMS verification code, and mode 2 registers a username the server generates.
 * onAttachedToWindow sets up the title bar and wires the widgets through initViews and setRegUi,
 * and showStepOne/showStepTwo switch modes by changing regStep. Entering step two fetches a
 * generated username in a BackgroundTask. onClick validates the input and calls register, which
 * sends the request in another BackgroundTask and passes a successful result to LoginActivity.
 * Countdown updates for the code button arrive as messages on handler, and setActive cancels any
 * requests still pending.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.LoginResult;
import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.privacy.manager.PrivacyDialogManager;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.login.model.GenerateAccountWrapperResp;
import com.abc.sdk.login.model.UserRegWrapperResp;
import com.abc.sdk.login.request.ProtocolIdentifyReq;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;

public class RegisterView extends BaseView {

	public final static int CONTENT_WIDTH = 440;
	/**
	 * Message code passed to the verification-code sender together with handler; handleMessage
	 * reacts only to this code and hands every other message to the default handling.
	 */
	public final static int VCODE_MSG = 2753951;
	public static final int WRAP_CONTENT = -2;
	private static final int COUNTDOWN_SECONDS = 60;
	/**
	 * Static, so the show/hide password state is shared by every RegisterView instance and
	 * survives creating a new view.
	 */
	private static boolean passwordHidden = true;
	
	/**
	 * Maps each registration mode to the numeric type sent to LoginApi.register: 1 for username
	 * registration (step 2) and 2 for phone registration (step 1).
	 */
	private enum RegType {
		REG_TYPE_COMMONE(1), REG_TYPE_PHONE(2);
		public int type;
		private RegType(int type) {
			this.type = type;
		}
	}

	private View vcodeLayout, userInfoLayout;
	private Button vcodeBtn, submitBtn;
	private EditText usernameEt, newPasswordEt, confirmPasswordEt, phoneEt, vcodeEt;
	private LinearLayout termsLayout;//协议布局
	private CheckBox agreeCheckBox;
	private TextView protocolText, agreementText, privateAgreementText;//用户协议，连接文字，隐私协议
	private ImageView phoneImg, pass2Img, pass3Img, usernameImg, vcodeImg, eyeImg;
	/**
	 * Kept so setActive can cancel it; replaced each time register runs.
	 */
	BackgroundTask<UserRegWrapperResp> registerTask = null;
	BackgroundTask<GenerateAccountWrapperResp> usernameTask = null;
	private VerifyCodeManager vcodeSender;
	/**
	 * Set only when a generate-account request in step two succeeds, and sent with every
	 * registration request, so it stays null for a phone registration unless step two succeeded
	 * earlier.
	 */
	String generatedUsername;

	/**
	 * obj carries the remaining seconds as text; "0" restores the button, and any other value is
	 * shown before the "get again" string, so obj "42" displays 42 followed by that text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == VCODE_MSG){
				String second = msg.obj.toString();
				if("0".equals(second)){
					resetVcodeButton();
				}else{
					if(vcodeBtn != null){
						vcodeBtn.setText(second + ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
					}
				}
			}else{
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * 1 means phone registration with a code and 2 means generated-username registration; it
	 * starts at 1 and changes only through showStepOne and showStepTwo.
	 */
	private int regStep = 1;
	private LoginActivity activity;
	AccountManager accountManager;
	public RegisterView(LoginActivity activity, int currentStep, int totalStep) {
		// Only inflates the layout here; the child views are looked up later, in
		// onAttachedToWindow.
		super(activity, ResUtil.getLayoutId(activity, "abc_register_view"));
		this.activity = activity;
		accountManager = AccountManager.getInstance(getContext());
	}

	/**
	 * Shows a toast and returns without starting a task if there is no network or the agreement
	 * box is unchecked. account holds the phone number or the username depending on regStep, vcode
	 * is null for username registration, and type comes from RegType.
	 */
	private void register(final String account, final String password, final String vcode, final int type) {
		if(!NetworkUtil.isNetworkAvailable(getContext())){
			activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			return;
		}
		if (!isAgreementChecked()) {
			return;
		}
		// doInBackground runs requestRegister off the UI thread, and onPostExecute passes the
		// response to handleRegisterResult, which treats a null response as a network error.
		registerTask = new BackgroundTask(){
			protected void handleRegisterResult(final UserRegWrapperResp w1){
				activity.cancelWaitingDialog();
				if(w1 != null){
						// Code 0 means success: it records the analytics event, builds the
						// LoginResult from the token, timestamp and sign, then either shows the
						// privacy dialog or finishes directly. Any other code shows the server
						// message, but only when that message is non-empty.
						if (w1.code == 0) {
							Point.doPoint(activity, new ActionData("EV-Register", SessionPrefs.getSessionKey(activity)));
							ChannelManager.onNormalRegister("Account");
							final LoginResult result = LoginRequester.buildLoginResult(activity,
									1,
									account, password, w1.regResp.token, w1.regResp.timestamp, w1.regResp.sign, "ANDROID", w1.extraResp.realNameSwitch.isEnabled(), w1.extraResp.loginConfig.realNameInfo);
							// Cleared after a successful registration; requestRegister reads this
							// flag into ProtocolIdentifyReq, so later registrations in this
							// process send false.
							com.abc.sdk.common.config.SdkSettings.adEnabled = false;
							// When menuEnabled is set, completion waits for the privacy dialog.
							// Agreeing continues as in the else branch but without the success
							// toast; declining finishes the activity and asks the host's
							// userListener to kill the app.
							if (w1.extraResp.menuEnabled) {
								PrivacyDialogManager.show(activity, 1, new PrivacyDialogManager.PrivacyCallback() {
									@Override
									public void onResult(boolean isAg) {
										if (isAg) {
											// A loginStatus of 1 closes this page and the
											// remaining login pages before success is reported;
											// any other value reports success and leaves the pages
											// open.
											if (1 == w1.extraResp.loginStatus) {
												activity.onBackPressed();
												activity.closeLoginPages();
											}
											LoginActivity.notifyLoginSucceeded(activity, result, w1.extraResp.loginStatus);
										} else {
											if(activity instanceof BaseActivity){
												activity.finish();
												if(ABCSdkManager.getInstance().userListener != null){
													ABCSdkManager.getInstance().userListener.killApp();
												}
											}
										}
									}
								});

							} else {
								activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_succeeded")));
								if (1 == w1.extraResp.loginStatus) {
									activity.onBackPressed();
									activity.closeLoginPages();
								}
								LoginActivity.notifyLoginSucceeded(activity, result, w1.extraResp.loginStatus);
							}
						}
						else if(w1.message != null && !"".equals(w1.message)){
							activity.showToastMsg(w1.message);
						}
				}
				else{
					activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
				}
			}
			@Override
			protected void onCancelled() {
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			@Override
			protected void onPostExecute(Object data) {
				this.handleRegisterResult((UserRegWrapperResp)data);
			}

			@Override
			protected Object doInBackground() {
				return this.requestRegister();
			}

			protected UserRegWrapperResp requestRegister() {
				// Built when the request is sent, so it carries the current adEnabled value, which
				// is false after any earlier successful registration.
				ProtocolIdentifyReq protocolReq = new ProtocolIdentifyReq(
						com.abc.sdk.common.config.SdkSettings.adEnabled);
				UserRegWrapperResp resp = LoginApi.getInstance(getContext()).register(account,
						password, generatedUsername,
						vcode, type, protocolReq);
				return resp;
			}};

		// The waiting dialog is shown after execute, and handleRegisterResult dismisses it before
		// checking the response.
		registerTask.execute();
		activity.showWaitingDialog();
	}
	
	/**
	 * Runs on every attach. It sets up the phone and username fields through setRegUi, then the
	 * password fields, the terms links, the submit and eye buttons, and the agreement checkbox.
	 */
	private void initViews() {
		setRegUi(regStep);
		findViewById(ResUtil.getId(activity, "abc_modify_pass1"))
				.setVisibility(View.GONE);
		newPasswordEt = (EditText) findViewById(ResUtil.getId(activity, "abc_modify_new_password_et"));
		newPasswordEt.setHint(ResUtil.getStringId(activity,
				"abc_reg_password_npass"));
		newPasswordEt.setVisibility(View.VISIBLE);
		pass2Img = (ImageView) findViewById(ResUtil.getId(activity, "abc_modify_pass2_img"));
		newPasswordEt.setOnFocusChangeListener(new FocusIconListener(pass2Img));
		newPasswordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		confirmPasswordEt = (EditText) findViewById(ResUtil.getId(activity, "abc_modify_confirm_password_et"));
		confirmPasswordEt.setHint(ResUtil.getStringId(activity,
				"abc_reg_password_cpass"));
		pass3Img = (ImageView) findViewById(ResUtil.getId(activity, "abc_modify_pass3_img"));
		confirmPasswordEt.setOnFocusChangeListener(new FocusIconListener(pass3Img));
		confirmPasswordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
	    termsLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_reg_terms_layout"));
		
		protocolText = (TextView) findViewById(ResUtil.getId(activity, "abc_reg_txt_protocal"));
		protocolText.setOnClickListener(this);
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		privateAgreementText = (TextView) mainView.findViewById(ResUtil.getId(getContext(), "abc_private_agreement_protocal"));
		privateAgreementText.setOnClickListener(this);
		privateAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		String userAgreementUrl = SdkBaseInfo.getUserAgreementUrl(activity);
		String privateUrl = SdkBaseInfo.getPrivateUrl(getContext());
		
		agreementText = (TextView) mainView.findViewById(ResUtil.getId(getContext(), "abc_agreement_and_title"));
		
		// The terms row shows if either URL is non-empty, the joining text only when both are, and
		// each link only when its own URL is. For example, with only a privacy URL the row shows
		// just the privacy link.
		if((userAgreementUrl != null && !"".equals(userAgreementUrl)) ||
		   (privateUrl != null && !"".equals(privateUrl))) {
			termsLayout.setVisibility(View.VISIBLE);
		} else {
			termsLayout.setVisibility(View.GONE);
		}
		
		if((userAgreementUrl != null && !"".equals(userAgreementUrl)) &&
		   (privateUrl != null && !"".equals(privateUrl))) {
			agreementText.setVisibility(View.VISIBLE);
		} else {
			agreementText.setVisibility(View.GONE);
		}
		
		if(userAgreementUrl != null && !"".equals(userAgreementUrl)) {
			protocolText.setVisibility(View.VISIBLE);
		} else {
			protocolText.setVisibility(View.GONE);
		}

		if(privateUrl != null && !"".equals(privateUrl)) {
			privateAgreementText.setVisibility(View.VISIBLE);
		} else {
			privateAgreementText.setVisibility(View.GONE);
		}
				

		submitBtn = (Button) findViewById(ResUtil.getId(activity, "abc_modify_submit_bt"));
		submitBtn.setOnClickListener(this);

		eyeImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_modify_eye_img"));
		eyeImg.setOnClickListener(this);

		agreeCheckBox = (CheckBox)findViewById(ResUtil.getId(activity,"abc_reg_cb_sele"));
	    // The starting checked state comes from SdkSettings.payEnabled; the listener is attached
	    // after this call, so this initial value does not restyle the submit button.
	    agreeCheckBox.setChecked(SdkSettings.payEnabled);
	    agreeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked makes the submit button clickable with the active background, and
				// unchecked makes it unclickable with the disabled one. Padding is reset to zero
				// after each change because setting a drawable background also applies the
				// drawable's padding.
				if(isChecked){
					submitBtn.setClickable(true);
					submitBtn.setBackgroundDrawable(getResources().getDrawable(
							ResUtil.getDrawableId(activity, "abc_login_bt_l")));
					submitBtn.setPadding(0, 0, 0, 0);
				}else {
					submitBtn.setClickable(false);
					submitBtn.setBackgroundDrawable(getResources().getDrawable(
							ResUtil.getDrawableId(activity, "abc_btn_res_no")));
					submitBtn.setPadding(0, 0, 0, 0);
				}
			}
		});
	}
	
	/**
	 * Both register and the submit click call this, and it shows the short "accept the agreements"
	 * toast each time it returns false.
	 */
	private boolean isAgreementChecked(){
		if(agreeCheckBox.isChecked()) {
			return true;
		} else {
			Toast.makeText(activity, ResUtil.getStringId(activity, "abc_check_usr_private_agreement"), Toast.LENGTH_SHORT).show();
			return false;		
		}
	}
	
	/**
	 * Called from handler when the countdown text reaches "0"; it re-enables the button and
	 * restores its original label.
	 */
	private void resetVcodeButton(){
		vcodeBtn.setEnabled(true);
		vcodeBtn.setSelected(false);
		vcodeBtn.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
	}
	
	/**
	 * Disables the button and shows the full 60-second label at once; later labels come through
	 * handler, which is passed to requestVerifyCode.
	 */
	private void startCountdown(){
		vcodeBtn.setEnabled(false);
		vcodeBtn.setSelected(true);
		vcodeBtn.setText(COUNTDOWN_SECONDS+ ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again")));
	}

	/**
	 * 根据注册步骤切换界面：1 为手机号注册，其他为普通注册
	 * @param regStep 注册步骤
	 */
	private void setRegUi(int regStep) {
		// Looks up the fields again on every call, so showStepOne and showStepTwo can call it
		// repeatedly; only the visibility of the two layouts depends on regStep.
		userInfoLayout = findViewById(ResUtil.getId(activity, "abc_abc_modify_userifo_layout"));
		usernameEt = (EditText) findViewById(ResUtil.getId(activity, "abc_modify_username"));
		usernameImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_modify_user_img"));
		usernameEt.setOnFocusChangeListener(new FocusIconListener(usernameImg));
		usernameEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		vcodeLayout = findViewById(ResUtil.getId(activity, "abc_abc_modify_vcode_layout"));
		
		vcodeBtn = (Button) findViewById(ResUtil.getId(activity, "abc_get_verfiy_code_bt"));
		vcodeBtn.setOnClickListener(this);
		
		phoneEt = (EditText) findViewById(ResUtil.getId(activity, "abc_bind_phonenumber_et"));
		phoneImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_bind_phone_img"));
        phoneEt.setOnFocusChangeListener(new FocusIconListener(phoneImg));
        // Prefills the phone field with the stored session account when that value is non-empty.
        String usr = SessionPrefs.getAccount(activity);
        if (usr != null && !usr.equals("")) {
        	phoneEt.setText(usr);
		}
		
		vcodeEt = (EditText) findViewById(ResUtil.getId(activity,"abc_user_account_info_vcode_et"));
		vcodeImg = (ImageView) findViewById(ResUtil.getId(activity,	"abc_user_account_info_vcode_img"));
		vcodeEt.setOnFocusChangeListener(new FocusIconListener(vcodeImg));
		
		// Step 1 shows the phone-and-code layout and hides the username layout; any other value
		// does the opposite.
		if (1 == regStep){
			vcodeLayout.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);

		} else {
			vcodeLayout.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setActive(boolean active){
		if(vcodeSender != null){
			vcodeSender.cancelRequest();
		}
		if(registerTask != null){
			registerTask.cancel(active);
		}
		if(usernameTask != null){
			usernameTask.cancel(active);
		}
	}

	/**
	 * Does nothing if already on step 1; otherwise it updates the title step indicator and
	 * switches the layouts.
	 */
	public void showStepOne(){
		if(regStep != 1){
		    activity.showTitleSteps(0, 1);
		    regStep = 1;
		    setRegUi(1);
		}
		
	}
	/**
	 * Each switch into step 2 requests a new generated username, and on success it replaces both
	 * generatedUsername and the username field's text. Without a network only a toast is shown and
	 * the previous username stays.
	 */
	public void showStepTwo(){
		if(regStep != 2){
			activity.showTitleSteps(0, 2);
			regStep = 2;
			setRegUi(2);
			if(!NetworkUtil.isNetworkAvailable(getContext())){
				activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			}else {
				usernameTask = new BackgroundTask(){
					protected void handleGenerateAccountResult(GenerateAccountWrapperResp w1){
						activity.cancelWaitingDialog();
						if(w1 != null){
								if (w1.code == 0) {
									generatedUsername = w1.generateAccount.account;
									usernameEt.setText(generatedUsername);
								}
								else if(w1.message != null && !"".equals(w1.message)){
									activity.showToastMsg(w1.message);
								}
						}
						else{
							activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
						}
					}
					@Override
					protected void onCancelled() {
					}
					@Override
					public Activity getOwnerActivity() {
						return activity;
					}
					@Override
					protected void onPostExecute(Object data) {
						this.handleGenerateAccountResult((GenerateAccountWrapperResp)data);
					}
					@Override
					protected Object doInBackground() {
						return this.requestGenerateAccount();
					}
					protected GenerateAccountWrapperResp requestGenerateAccount() {
						return LoginApi.getInstance(getContext()).generateAccount();
					}};

				usernameTask.execute();
				activity.showWaitingDialog();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// A register switch of "-1" calls showTitleSteps with 8 and sets the title to the
		// phone-registration text; otherwise the step indicator follows regStep.
		if(SdkBaseInfo.getRegisterSwitch(getContext()).equals("-1")){
			activity.showTitleSteps(8, 0);
			activity.setTitleDesc(0, ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_by_phone")));
			activity.showTitleBar(true);
		} else {
			if(1 == regStep){
				activity.showTitleBar(true);
				activity.showTitleSteps(0, 1);
			}else {
				activity.showTitleBar(true);
				activity.showTitleSteps(0, 2);
			}
	    }
		activity.setTitleStep1Content(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_by_phone")));
		activity.setTitleStep2Content(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_reg_by_common")));
		// Runs before super.onAttachedToWindow and again on every re-attach, so the lookups and
		// listeners are rebuilt each time.
		initViews();
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Checks the agreement box and DeviceIdentity.isCallAllowed, then validates by step: step
		// 2 checks the username, and step 1 checks the phone number and then the code. Both steps
		// then check the password and its confirmation, stopping at the first error with its
		// message.
		if (id == ResUtil.getId(activity, "abc_modify_submit_bt")) {
			if (!isAgreementChecked()) {
				return;
			}
			if(!DeviceIdentity.isCallAllowed()){
				return;
			}
			String vcode = null;
			String password = newPasswordEt.getText().toString().trim();
			String passwordConfirm = confirmPasswordEt.getText().toString().trim();
			String account;
			RegType regType;
			if(2 == regStep){
				account = usernameEt.getText().toString().trim();
				String usernameErrorMsg = InputValidator.validateUsername(account, getContext());
				if(!usernameErrorMsg.equals(InputValidator.VALID)){
					activity.showToastMsg(usernameErrorMsg);
					return;
				}
				regType = RegType.REG_TYPE_COMMONE;
			}
			else {
				account = phoneEt.getText().toString().trim();
				vcode = vcodeEt.getText().toString().trim();
				String phoneNumberError = InputValidator.checkPhone(account, getContext());
				String vcodeError = InputValidator.checkVerifyCode(vcode, getContext());
				if(!phoneNumberError.equals(InputValidator.VALID)){
					activity.showToastMsg(phoneNumberError);
					return;
				}
				if(!vcodeError.equals(InputValidator.VALID)){
					activity.showToastMsg(vcodeError);
					return;
				}
				regType = RegType.REG_TYPE_PHONE;
			}
			int type = regType.type;
			String passwordError = InputValidator.validatePassword(password, getContext());
			if(!passwordError.equals(InputValidator.VALID)){
				activity.showToastMsg(passwordError);
				return;
			}
			// Both values come from trim(), so passwordConfirm is never null here, and the
			// comparison uses trimmed text; for example, "abc123 " and "abc123" match.
			if(passwordConfirm == null || !password.equals(passwordConfirm)){
				activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_password_match_error")));
				return;
			}
			register(account, password, vcode, type);
		} else if (id == ResUtil.getId(activity, "abc_reg_txt_protocal")) {
			((LoginActivity)activity).pushViewToStack(new TermsView(activity));
		} 
		else if (id == ResUtil.getId(activity, "abc_private_agreement_protocal")) {
			((LoginActivity)activity).pushViewToStack(new TermsView(activity, TermsView.TermsUrlType.USR_PRIVATE_URL));
		} 
		else if (id == ResUtil.getId(activity, "abc_modify_eye_img")) {
			// Flips the shared passwordHidden flag, applies the same transformation to both
			// password fields, and sets the eye icon to show the new state.
			if (!passwordHidden) {
				passwordHidden = true;
				eyeImg.setBackgroundDrawable(getResources().getDrawable(
						ResUtil.getDrawableId(activity, "abc_eye_off")));

				newPasswordEt
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				confirmPasswordEt
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			} else {
				passwordHidden = false;
				eyeImg.setBackgroundDrawable(getResources().getDrawable(
						ResUtil.getDrawableId(activity, "abc_eye_on")));

				newPasswordEt
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				confirmPasswordEt
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

			}
		} else if (id == ResUtil.getId(activity, "abc_get_verfiy_code_bt")) {
			// Only the phone number is validated, though the username field's text is sent as
			// well. vcodeSender is replaced on each request, so setActive cancels only the latest
			// one, and the countdown starts as soon as requestVerifyCode returns.
			if(!DeviceIdentity.isCallAllowed()){
				return;
			}
			vcodeSender = new VerifyCodeManager();
			String username = usernameEt.getText().toString().trim();
			String phone = phoneEt.getText().toString().trim();
			String phoneNumberError = InputValidator.checkPhone(phone, activity);
			if(!phoneNumberError.equals(InputValidator.VALID)){
				activity.showToastMsg(phoneNumberError);
				return;
			}
			vcodeSender.requestVerifyCode(activity, username, phone, VerifyCodeManager.VcodeType.RVCODE_REG_PHONE_TYPE, handler, VCODE_MSG);
			startCountdown();
			return;
		}
	}
	@Override
	protected void onDetachedFromWindow() {

		// Clears the step titles and hides the title bar that onAttachedToWindow set up.
		activity.setTitleStep1Content("");
		activity.setTitleStep2Content("");
		activity.showTitleSteps(8, 0);
		activity.showTitleBar(false);
		super.onDetachedFromWindow();
	}
}
