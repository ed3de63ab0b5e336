/*
 * Provides an unbind-phone screen. It reuses a shared modify-info layout with the extra rows
 * hidden, and fills the account and phone fields from SessionPrefs and locks them. The verify-code
 * button requests an SMS code through VerifyCodeManager and starts a countdown label that is
 * updated by messages to handler. The submit button validates the input and runs a BackgroundTask
 * that calls LoginApi.bindPhone. On success the view replaces itself on the BaseActivity view
 * stack with BindPhoneView when showChangeInfo is true, or with ResultView otherwise. setActive
 * and the window attach and detach hooks cancel outstanding work and set up or clear the
 * activity's title bar.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.util.VerifyCodeManager.VcodeType;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.InitExtraResp;
import com.abc.sdk.utils.ResUtil;

public class UnbindPhoneView extends BaseView {
	Button submitButton;
	Button otherButton;
	Button verifyCodeButton;
	EditText usernameEdit;
	EditText phoneEdit;
	EditText verifyCodeEdit;
	private RelativeLayout modifyInfoLayout;
	ImageView verifyCodeImage;
	TextView unbindMessageView;
	private RelativeLayout termsLayout;
	private RelativeLayout modifyPassLayout;
	private RelativeLayout newPassConfirmLayout;

	/**
	 * This flag is static and shared by all instances: it is false after any attach and true after
	 * any detach, whichever instance did it last.
	 */
	public static boolean windowDetached = false;

	public static final int MSG_VCODE_COUNTDOWN = 753951;// 验证码倒计时消息
	/**
	 * Only the first countdown label uses this value; later labels come from the values carried in
	 * MSG_VCODE_COUNTDOWN messages.
	 */
	private static final int COUNTDOWN_SECONDS = 60;// 倒计时总时间（秒）

	BaseActivity activity;
	BackgroundTask<BaseResult> unbindTask;
	private LinearLayout unbindDisLayout;
	public boolean showChangeInfo = false;

	public UnbindPhoneView(BaseActivity context, boolean showChangeInfo) {
		super(context, ResUtil.getLayoutId(context, "abc_unbind_phone_view"));
		// showChangeInfo is stored before initViews because that method reads it to show or hide
		// the explanation row.
		this.showChangeInfo = showChangeInfo;
		activity = context;
		initViews();
	}

	private void initViews() {
		modifyInfoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_abc_modify_userifo_layout"));
		termsLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_user_terms_content"));
		// The shared layout also holds terms, password and confirm-password rows; only the info
		// block is shown here.
		modifyInfoLayout.setVisibility(View.VISIBLE);
		termsLayout.setVisibility(View.GONE);
		modifyPassLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_modify_pass1"));
		modifyPassLayout.setVisibility(View.GONE);
		submitButton = (Button) findViewById(ResUtil.getId(this.activity, "abc_modify_submit_bt"));
		submitButton.setOnClickListener(this);
		submitButton.setText(ResUtil.getStringId(this.activity, "abc_unbind_title"));

		verifyCodeButton = (Button) findViewById(ResUtil.getId(this.activity, "abc_get_verfiy_code_bt"));
		verifyCodeButton.setOnClickListener(this);

		verifyCodeButton.setEnabled(true);
		verifyCodeButton.setSelected(false);

		usernameEdit = (EditText) findViewById(ResUtil.getId(this.activity, "abc_modify_username"));
		// The username field shows SessionPrefs.getToken and the phone field shows
		// SessionPrefs.getNickname. Both fields are disabled, so submit and the code request send
		// these stored values.
		String userName = SessionPrefs.getToken(activity);
		usernameEdit.setText(userName);
		usernameEdit.setEnabled(false);

		phoneEdit = (EditText) findViewById(ResUtil.getId(this.activity, "abc_bind_phonenumber_et"));
		String nickname = SessionPrefs.getNickname(activity);
		phoneEdit.setText(nickname);
		phoneEdit.setEnabled(false);

		verifyCodeImage = (ImageView) findViewById(ResUtil.getId(this.activity, "abc_user_account_info_vcode_img"));

		verifyCodeEdit = (EditText) findViewById(ResUtil.getId(this.activity, "abc_user_account_info_vcode_et"));

		verifyCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The verify-code icon's selected state mirrors the focus of its input field.
				if (hasFocus) {
					verifyCodeImage.setSelected(true);
				} else {
					verifyCodeImage.setSelected(false);
				}
			}
		});

		newPassConfirmLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_abc_pass_new_confirm_layout"));
		newPassConfirmLayout.setVisibility(View.GONE);
		unbindDisLayout = (LinearLayout) findViewById(ResUtil.getId(this.activity, "abc_change_unbind_dis_layout"));
		unbindMessageView = (TextView) findViewById(ResUtil.getId(this.activity, "abc_change_unbind_dis_msg"));
		if (showChangeInfo) {
			unbindDisLayout.setVisibility(View.VISIBLE);
			String str = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_change_unbind_info"));
			// String.replace swaps every "x" in the text for the stored nickname, so a template
			// reading "bind x" becomes "bind " followed by the nickname.
			unbindMessageView.setText(str.replace("x", SessionPrefs.getNickname(activity)));
		} else {
			unbindDisLayout.setVisibility(View.GONE);
		}
	}

	AsyncTask<String, Integer, Integer> pendingTask = null;

	private void submitUnbind() {
		// Checks run in order: username, phone, verify code, then network. The first failure shows
		// its message and stops without sending a request.
		final String username = usernameEdit.getText().toString().trim();
		String info = InputValidator.validateUsername(username, getContext());
		if (!info.equals(InputValidator.VALID)) {
			activity.showToastMsg(info);
			return;
		}
		final String phoneNumber = phoneEdit.getText().toString().trim();
		info = InputValidator.checkPhone(phoneNumber, getContext());
		if (!info.equals(InputValidator.VALID)) {
			activity.showToastMsg(info);
			return;
		}
		final String vcode = verifyCodeEdit.getText().toString().trim();
		info = InputValidator.checkVerifyCode(vcode, getContext());
		if (!info.equals(InputValidator.VALID)) {
			activity.showToastMsg(info);
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
			return;
		} else {
			unbindTask = new BackgroundTask() {

				@Override
				protected void onPostExecute(Object result) {

					handleResult((BaseResult) result);
				}

				protected BaseResult fetchResult() {
					return LoginApi.getInstance(UnbindPhoneView.this.getContext()).bindPhone(username, phoneNumber, vcode, 2);
				}

				protected void handleResult(BaseResult result) {

					// The waiting dialog is closed first, so every outcome below leaves the screen
					// usable, including the silent return on an empty message.
					activity.cancelWaitingDialog();
					if (result != null) {

						// Expects bindPhone to return an InitExtraResp; the cast throws
						// ClassCastException otherwise.
						InitExtraResp resp = (InitExtraResp) result;

						if (resp.code == 0) {
							if (pendingTask != null) {
								pendingTask.cancel(true);
							}
							// In the change flow this view is popped and replaced by a
							// BindPhoneView with the same username and phone as the next step.
							// Otherwise it is replaced by a ResultView titled with the
							// unbind-success text.
							if (showChangeInfo) {
								activity.popViewFromStack();
								activity.showToastMsg(activity.getString(ResUtil.getStringId(activity, "abc_unbind_succ")));
								activity.pushViewToStack(new BindPhoneView(activity, true, username, phoneNumber));
							} else {
								activity.popViewFromStack();
								activity.pushViewToStack(new ResultView(UnbindPhoneView.this.getContext(), activity, ResourceHelper.getString(UnbindPhoneView.this.getContext(), ResUtil.getStringId(activity, "abc_unbind_success_title")), username,
										phoneNumber));
							}
						} else {
							if (resp.message == null || "".equals(resp.message)) {
								// A failure with an empty message shows nothing.
								return;
							}
							activity.showToastMsg(resp.message);
						}
					} else {
						activity.showToastMsg(ResourceHelper.getString(UnbindPhoneView.this.getContext(), ResUtil.getStringId(activity, "abc_netwrok_error")));
					}
				}

				@Override
				protected void onCancelled() {

				}

				@Override
				protected Object doInBackground() {

					return fetchResult();
				}

				@Override
				public Activity getOwnerActivity() {

					return activity;
				}

			};
			unbindTask.execute();
			// The waiting dialog opens after execute and is closed either in handleResult or by
			// setActive.
			activity.showWaitingDialog();
		}
	}

	private void resetVerifyButton() {
		verifyCodeButton.setEnabled(true);
		verifyCodeButton.setSelected(false);
		verifyCodeButton.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_vcode_submit_bt")));
	}

	private void startCountdown() {

		verifyCodeButton.setEnabled(false);
		verifyCodeButton.setSelected(true);
		// The label starts at COUNTDOWN_SECONDS followed by the "again" text, for example 60 plus
		// that suffix. The button stays disabled and selected until resetVerifyButton runs.
		String countdown = COUNTDOWN_SECONDS + ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again"));

		verifyCodeButton.setText(countdown);
	}

	/**
	 * Created with no looper argument, so it uses the looper of the thread that builds the view.
	 * It is handed, together with MSG_VCODE_COUNTDOWN, to VerifyCodeManager, and each message's
	 * obj is read as the remaining seconds.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_VCODE_COUNTDOWN:
				String countdown = msg.obj.toString();
				// A value of "0" ends the countdown and re-enables the button; any other value is
				// shown before the "again" suffix.
				if ("0".equals(countdown)) {
					resetVerifyButton();
				} else if (verifyCodeButton != null) {
					String btext = countdown + ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_get_vcode_again"));
					verifyCodeButton.setText(btext);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	Activity ownerActivity = null;
	private VerifyCodeManager smsTask = null;

	@Override
	public void setActive(boolean z) {

		if (unbindTask != null) {
			unbindTask.cancel(z);
		}

		if (smsTask != null) {
			smsTask.cancelRequest();
		}
		activity.cancelWaitingDialog();
	}

	@Override
	protected void onAttachedToWindow() {

		windowDetached = false;
		activity.showTitleBar(true);
		// The change flow shows a two-step title with unbind as step 1 and bind as step 2;
		// otherwise a single unbind title is shown.
		if (showChangeInfo) {
			activity.showTitleSteps(View.VISIBLE, 1);
			String left = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_unbind_title"));
			activity.setTitleStep1Content(left);
			String right = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_bind_title"));
			activity.setTitleStep2Content(right);

		} else {

			String title = ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_unbind_title"));
			activity.setTitleDesc(View.VISIBLE, title);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		windowDetached = true;
		activity.showTitleBar(false);
		if (!showChangeInfo) {
			activity.setTitleDesc(View.GONE, "");

		} else {
			activity.showTitleSteps(View.GONE, 0);
			activity.setTitleStep1Content("");
			activity.setTitleStep2Content("");
		}
		// Runs in both branches, so the plain title is hidden whichever flow was shown.
		activity.setTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResUtil.getId(activity, "abc_modify_submit_bt")) {
			// Submit runs only when DeviceIdentity.isCallAllowed returns true; otherwise the tap
			// does nothing.
			if (DeviceIdentity.isCallAllowed()) {
				submitUnbind();
			}
		} else if (id == ResUtil.getId(this.activity, "abc_get_verfiy_code_bt")) {
			String username = usernameEdit.getText().toString().trim();

			String phone = phoneEdit.getText().toString().trim();
			String info = InputValidator.checkPhone(phone, activity);
			if (!info.equals(InputValidator.VALID)) {
				activity.showToastMsg(info);
				return;
			}
			if (phone == null || phone.equals("")) {
				return;
			}
			// An empty username also ends silently, after the phone check has passed.
			if (username == null || username.equals("")) {

				return;
			}
			if (DeviceIdentity.isCallAllowed()) {
				// The manager is kept in smsTask so that setActive can cancel it. The countdown
				// starts right after requestVerifyCode returns, not when the request answers.
				smsTask = new VerifyCodeManager();
				smsTask.requestVerifyCode(activity, username, phone, VcodeType.RVCODE_BIND_PHONE_TYPE, handler, MSG_VCODE_COUNTDOWN);
				startCountdown();
			}
		}
	}

}
