/*
 * Builds and drives the account-and-password login screen, either full-screen or as a centred
 * dialog, and reacts to its clicks. The constructor loads the last saved account and wires every
 * child view in initViews; onAttachedToWindow then reads the switches and sizes the dialog window,
 * and onDetachedFromWindow restores the theme and full-display window. Logins are checked in
 * loginWithAccount before LoginRequester is called, and its callback closes the waiting dialog.
 * The account dropdown is rebuilt by refreshAccountList on each arrow tap. That dropdown list is
 * shared with the adapter and with onItemClick, so a row's position indexes the same list in all
 * three.
 */
package com.abc.sdk.login.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountManager.AccountRecord;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.AccountProvider.SessionEntry;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;

/**
 * 移动端登录界面统一视图
 *
 */

public class MLoginCommonView extends BaseView implements
		AdapterView.OnItemClickListener {
	/**
	 * View ids kept so onClick can match the clicked view's id; each is stored by the assignment
	 * inside its findViewById call in initViews, and one never assigned stays 0.
	 */
	private int closeButtonId, switchLoginId, findPasswordViewId,
			loginButtonId, changeSafeId;
	private int phoneNumberViewId, qqNumberViewId, quickLoginId, phoneLayoutId,
			qqLayoutId;
	private int termsViewId, privateAgreementId;
	private CheckBox agreeCheckBox;// 用户协议

	public LoginActivity activity = null;

	private Button loginButton = null;// 登录按钮
	private ImageView closeImage = null;// 关闭按钮

	private EditText usernameEdit = null;// 账号
	private EditText passwordEdit = null;// 密码
	private TextView phoneNumberText = null;// 客服电话

	private TextView changeSafeText = null;// 修改密码
	private TextView termsText = null;// 条款
	private TextView qqNumberText = null;// QQ
	private TextView quickLoginText = null;// 快速登录
	private TextView privateAgreementText = null;// 隐私协议
	private TextView agreementTitleText = null;// 用户协议与隐私标题下条款文本

	private PopupWindow accountPopup = null;// 下拉列表弹出窗口
	private ListView accountListView = null;// 提示下拉列表
	private int popupWidth = 0;

	/**
	 * One list object for the life of the view: refreshAccountList clears and refills it in place,
	 * and the adapter holds the same reference, so removing a row in the adapter also removes it
	 * here.
	 */
	private ArrayList<AccountInfo> accountEntries = new ArrayList<AccountInfo>();
	private AccountListAdapter accountAdapter = null;// 列表数据适配器
	private View accountDropdownContainer = null;// 账号下拉部分容器
	private ImageView passwordToggleImage = null;// 密码明文显示按钮
	private ImageView dropdownArrow = null;// 账号下拉按钮
	private View headImage = null;// 头部图片布局

	private View qqLayout = null;
	private View phoneLayout = null;
	private View termsLayout = null;
	private boolean isDialogMode = false;

	/**
	 * Shared by both the login button and quick login, so tapping either one within 2000 ms of the
	 * last accepted tap on either is ignored.
	 */
	private long lastActionTime = 0L;
	private long lastUnusedTime = 0L;

	private AccountManager accountStore;

	/**
	 * Loaded in the constructor before initViews, which reads it to hide quick login. It is
	 * reloaded after a dropdown row is deleted so the prefill in onAttachedToWindow sees the
	 * current last account.
	 */
	private AccountInfo savedAccount;
	private LayoutInflater inflater;

	/**
	 * Replaced by the register switch in onAttachedToWindow; any value other than "1" hides the
	 * quick login text.
	 */
	private String loginType = "1";// 1:可以快速登录，0:不能快速登录
	private String userName;
	private String password;

	/**
	 * The layout resource is chosen by isDialog before the superclass inflates it; fields used by
	 * initViews are set first, since initViews reads activity and savedAccount.
	 */
	public MLoginCommonView(LoginActivity loginActivity, boolean isDialog) {
		super(loginActivity,
				isDialog ? ResUtil.getLayoutId(loginActivity,
						"abc_mlogin_commom_dialog_view") : ResUtil
						.getLayoutId(loginActivity, "abc_mlogin_commom_view"));
		activity = loginActivity;
		this.isDialogMode = isDialog;
		savedAccount = AccountProvider
				.getLastAccount(activity);
		inflater = LayoutInflater.from(getContext());
		accountStore = AccountManager.getInstance(getContext());
		initViews();

	}

	/**
	 * 登录
	 *
	 * @param account 账号
	 * @param pass 密码
	 */
	private void loginWithAccount(final String account, String pass) {
		// Checks run in order (username, password, then network), and the first failure is shown
		// as a toast and stops the login; the validator's message itself is the toast text.
		String accountCheckResponse = InputValidator.validateUsername(account,
				getContext());
		if (accountCheckResponse.equals(InputValidator.VALID)) {
			String pwdCheckResponse = InputValidator.validatePassword(pass,
					getContext());
			if (pwdCheckResponse.equals(InputValidator.VALID)) {
				if (NetworkUtil.isNetworkAvailable(getContext())) {
					// 已联网，请求登录
					LoginRequester.requestAccountLogin(activity, false, 1,
							new LoginRequester.ResultCallback() {

								@Override
								public void call(LoginResult descriptor,
										int loginType, boolean success,
										String info) {
									// The waiting dialog is closed on both outcomes. On success
									// the result and login type are handed to LoginActivity; on
									// failure the info string is shown.
									activity.cancelWaitingDialog();
									if (success) {
										if (activity instanceof LoginActivity) {
											LoginActivity.notifyLoginSucceeded(activity,
													descriptor, loginType);
										}
									} else {
										activity.showToastMsg(info);
									}
								}
							}, account, pass);
					// Shown after the request is issued; only the callback above closes it.
					activity.showWaitingDialog();
				} else {
					// 未联网
					activity.showToastMsg(ResourceHelper.getString(
							getContext(), ResUtil.getStringId(activity,
									"abc_no_netwrok_connected")));
				}

			} else {
				// 密码格式不匹配
				activity.showToastMsg(pwdCheckResponse);
				return;
			}
		} else {
			// 账号格式不匹配
			activity.showToastMsg(accountCheckResponse);
		}

	}

	/**
	 * 刷新账号列表
	 */
	private void refreshAccountList() {
		// The width of the user field is read here, but it only sizes the popup when the popup is
		// first created below; later calls reuse the existing window.
		popupWidth = findViewById(
				ResUtil.getId(activity, "abc_login_user_layout")).getWidth();
		accountEntries.clear();
		ArrayList<SessionEntry> mAccounts = new ArrayList<SessionEntry>();
		mAccounts = AccountProvider
				.getSavedAccounts(activity, true);
		if (mAccounts.size() > 0) {// 有自动登录的账号

			accountDropdownContainer.setClickable(true);
			// Saved sessions are added newest-last in storage, so walking backwards lists them
			// newest first: with sessions [a, b, c] the dropdown shows c, b, a.
			for (int i = mAccounts.size() - 1; i >= 0; i--) {
				SessionEntry accountInfo = mAccounts.get(i);
				accountEntries.add(new AccountInfo(accountInfo.name,
						accountInfo.password, 1));
			}

		} else {
			ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
			list = accountStore.getAccounts();
			if (list != null && list.size() > 0) {
				accountDropdownContainer.setClickable(true);
				// Only reached when there are no saved sessions; the account store's order is kept
				// as is. With neither source, the container stops being clickable.
				for (int i = 0; i < list.size(); i++) {
					AccountRecord accountInfo = list.get(i);
					accountEntries.add(new AccountInfo(accountInfo.userName,
							accountInfo.password, 1));
				}
			} else {
				// 无账号
				accountDropdownContainer.setClickable(false);
			}

		}
		// After the first call the adapter already holds accountEntries, so setItems passes the
		// same list again and only the reference is refreshed.
		if (accountAdapter == null) {
			accountAdapter = new AccountListAdapter(accountEntries);
		} else {
			accountAdapter.setItems(accountEntries);
		}

		if (null == accountListView) {
			accountListView = new ListView(activity);
		}
		accountListView.setCacheColorHint(0xed6e3b);
		accountListView.setOnItemClickListener(this);
		accountListView.setDivider(new ColorDrawable(0xed6e3b));
		accountListView.setDividerHeight(2);
		accountListView.setPadding(2, 2, 2, 2);
		accountListView.setAdapter(accountAdapter);
		// Built once with focus, so taps outside it dismiss it; later calls only reapply its
		// settings.
		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountListView, popupWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		accountPopup.setFocusable(true);
		accountPopup.setOutsideTouchable(true);
		accountPopup.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(activity, "abc_mlogin_poplist_shape")));
		// Restores the arrow icon whenever the popup closes, whether by outside touch, row pick or
		// deletion.
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dropdownArrow != null) {
					dropdownArrow.setBackgroundResource(ResUtil.getDrawableId(
							activity, "abc_account_pop"));
				}
			}
		});

	}

	/**
	 * Blocks an action until the agreement box is ticked, showing a short toast and returning
	 * false otherwise.
	 */
	private boolean isAgreementChecked() {
		if (agreeCheckBox.isChecked()) {
			return true;
		} else {
			Toast.makeText(getContext(),
					ResUtil.getStringId(getContext(),
							"abc_check_usr_private_agreement"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 快速登录
	 */
	private void quickLogin() {
		// Network is checked before the agreement, so with no connection only the network toast
		// appears even if the box is unticked.
		if (NetworkUtil.isNetworkAvailable(getContext())) {
			if (!isAgreementChecked()) {
				return;
			}
			LoginRequester.requestOneKeyLogin(activity,
					new LoginRequester.ResultCallback() {

						@Override
						public void call(LoginResult descriptor, int loginType,
								boolean success, String info) {

							activity.cancelWaitingDialog();
							if (success) {
								// After a successful quick login the newly saved account is read
								// back and handed to the next view together with the login result.
								AccountInfo saved = AccountProvider.getLastAccount(
										activity);
								AccountInfoView nav = new AccountInfoView(
										activity, saved.accountName, saved.password, descriptor,
										loginType);
								activity.pushViewToStack(nav);
							} else {
								activity.showToastMsg(info);
							}

						}
					});
			activity.showWaitingDialog();
		} else {
			activity.showToastMsg(ResourceHelper.getString(getContext(),
					ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
		}
	}

	public void initViews() {

		// The close button exists in both layouts but is shown only in dialog mode.
		closeImage = (ImageView) findViewById(closeButtonId = ResUtil
				.getId(getContext(), "mlogin_close"));
		closeImage.setOnClickListener(this);
		if (isDialogMode) {
			closeImage.setVisibility(View.VISIBLE);
		} else {
			closeImage.setVisibility(View.GONE);
		}

		phoneNumberText = (TextView) findViewById(phoneNumberViewId = ResUtil
				.getId(getContext(), "mlogin_server_view_phonenumber"));
		phoneLayout = findViewById(phoneLayoutId = ResUtil.getId(getContext(),
				"abc_mlogin_server_phone_view"));

		// Each contact row is hidden when its text is null or blank after trimming, and filled and
		// shown otherwise.
		String phoneNum = SdkBaseInfo.getNoticeText(activity);
		if (phoneNum == null || phoneNum.trim().equals("")) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			phoneNumberText.setText(phoneNum);
			phoneLayout.setVisibility(View.VISIBLE);
		}

		qqNumberText = (TextView) findViewById(qqNumberViewId = ResUtil
				.getId(getContext(), "mlogin_server_qqnumber"));
		qqLayout = findViewById(qqLayoutId = ResUtil.getId(getContext(),
				"mlogin_server_qq_view"));
		String qqNum = SdkBaseInfo.getLoginUrl(activity);
		if (qqNum == null || qqNum.trim().equals("")) {
			qqLayout.setVisibility(View.GONE);
		} else {
			qqNumberText.setText(qqNum);
			qqLayout.setVisibility(View.VISIBLE);
		}

		loginButton = (Button) findViewById(loginButtonId = ResUtil.getId(
				getContext(), "abc_mlogin_common_lbt"));
		loginButton.setOnClickListener(this);

		quickLoginText = (TextView) findViewById(quickLoginId = ResUtil
				.getId(getContext(), "abc_mlogin_quicklogin"));
		quickLoginText.setOnClickListener(this);

		// 已有保存的账号时隐藏快速登录
		try {
			// Any exception from this check is swallowed, so quick login simply stays visible.
			if (savedAccount != null && savedAccount.accountName != null
					&& !savedAccount.accountName.equals("")) {
				quickLoginText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		changeSafeText = (TextView) findViewById(changeSafeId = ResUtil
				.getId(getContext(), "abc_mlogin_changesafe_view"));
		changeSafeText.setOnClickListener(this);
		usernameEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_username_et"));
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		passwordEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"abc_login_password_et"));
		passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		accountDropdownContainer = findViewById(ResUtil.getId(getContext(),
				"abc_login_down_container"));

		dropdownArrow = (ImageView) findViewById(ResUtil.getId(getContext(),
				"abc_login_down"));
		// Each tap rebuilds the list from storage before deciding. The popup opens only if it is
		// closed and the list has entries; otherwise the tap closes it.
		dropdownArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshAccountList();

				if (!accountPopup.isShowing()
						&& accountEntries.size() != 0) {
					showAccountPopup();
				} else {
					dismissAccountPopup();
				}
			}
		});

		passwordToggleImage = (ImageView) findViewById(ResUtil.getId(
				getContext(), "abc_login_eye_img"));
		passwordToggleImage.setSelected(false);
		passwordToggleImage.setBackgroundResource(ResUtil.getDrawableId(
				getContext(), "abc_passwod_hide"));
		passwordToggleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected state records which mode is on, and the tap flips it: the input
				// type and icon switch between hidden and visible password together.
				if (passwordToggleImage.isSelected()) {
					passwordToggleImage.setSelected(false);
					passwordToggleImage
							.setBackgroundResource(ResUtil.getDrawableId(
									getContext(), "abc_passwod_hide"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordToggleImage.setSelected(true);
					passwordToggleImage
							.setBackgroundResource(ResUtil.getDrawableId(
									getContext(), "abc_passwod_show"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		headImage = findViewById(ResUtil.getId(getContext(), "mlogin_head_img"));
		// 底部条款区
		termsLayout = findViewById(ResUtil.getId(getContext(),
				"abc_reg_terms_layout"));
		termsText = (TextView) findViewById(termsViewId = ResUtil.getId(
				getContext(), "abc_reg_txt_protocal"));
		termsText.setOnClickListener(this);
		termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		agreementTitleText = (TextView) findViewById(ResUtil.getId(
				getContext(), "abc_agreement_and_title"));

		privateAgreementText = (TextView) findViewById(privateAgreementId = ResUtil
				.getId(getContext(), "abc_private_agreement_protocal"));
		privateAgreementText.setOnClickListener(this);
		privateAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		String url = SdkBaseInfo.getUserAgreementUrl(getContext());
		String privateUrl = SdkBaseInfo.getPrivateUrl(getContext());

		// The terms area shows if either link is set, while the joining title text needs both.
		// With only the privacy link set, the area and the privacy link show but the title and
		// terms link are hidden.
		if ((url != null && !"".equals(url)) || (privateUrl != null && !"".equals(privateUrl))) {
			termsLayout.setVisibility(View.VISIBLE);
		} else {
			termsLayout.setVisibility(View.GONE);
		}

		if (url != null && !"".equals(url) && privateUrl != null && !"".equals(privateUrl)) {
			agreementTitleText.setVisibility(View.VISIBLE);
		} else {
			agreementTitleText.setVisibility(View.GONE);
		}

		if (url != null && !"".equals(url)) {
			termsText.setVisibility(View.VISIBLE);
		} else {
			termsText.setVisibility(View.GONE);
		}

		if (privateUrl != null && !"".equals(privateUrl)) {
			privateAgreementText.setVisibility(View.VISIBLE);
		} else {
			privateAgreementText.setVisibility(View.GONE);
		}

		// The box's starting state comes from SdkSettings.payEnabled; quick login refuses to run
		// while it is unticked.
		agreeCheckBox = (CheckBox) findViewById(ResUtil.getId(getContext(),
				"abc_reg_cb_sele"));
		// 按配置设置用户协议的默认勾选状态
		agreeCheckBox.setChecked(
				SdkSettings.payEnabled);
	}

	/**
	 * Sets the open-arrow icon and drops the popup just below the user layout, with a 2 px
	 * overlap.
	 */
	public void showAccountPopup() {
		RelativeLayout parent = (RelativeLayout) findViewById(ResUtil.getId(
				activity, "abc_login_user_layout"));// 获取父容器
		if (dropdownArrow != null) {
			dropdownArrow.setBackgroundResource(ResUtil.getDrawableId(activity,
					"abc_mlogin_down"));
		}
		accountPopup.showAsDropDown(parent, 0, -2);// 显示账号下拉

	}

	public void dismissAccountPopup() {
		accountPopup.dismiss();
	}

	@Override
	protected void onAttachedToWindow() {
		// Runs on every attach, so the quick login text may be hidden here even when initViews
		// left it visible.
		loginType = SdkBaseInfo
				.getRegisterSwitch(getContext());
		if (!loginType.equals("1")) {
			quickLoginText.setVisibility(View.GONE);
		}

		if (isDialogMode) {
			activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));// 动态修改Activity的主题
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// 按照实际需求调整各种View间距的高度、宽度
			int dialogHeight = 200;
			// The dialog is 200 dp tall, or 220 dp when the terms area is on screen. Both
			// orientation branches compute the same height.
			if (termsLayout.isShown()) {
				dialogHeight = 220;
			}
			if (Configuration.ORIENTATION_PORTRAIT == activity.getResources()
					.getConfiguration().orientation) {// 竖屏
				params.height = DensityUtil.dip2px(activity,
						dialogHeight);
				// The height is capped at the display height: at density 2 the 220 dp height is
				// 440 px, so on a 400 px tall display it becomes 400.
				if (params.height > display.getHeight()) {
					params.height = display.getHeight();
				}
			} else {
				params.height = DensityUtil.dip2px(activity,
						dialogHeight);
				if (params.height > display.getHeight()) {
					params.height = display.getHeight();
				}
			}

			// The width is 320 dp in both orientations, and the window is centred; the new
			// attributes take effect only through setAttributes.
			params.width = DensityUtil.dip2px(activity, 320);// 横竖屏width是一样的
			params.gravity = Gravity.CENTER;// Dialog居中显示
			activity.getWindow().setAttributes(params);// 使上述设置生效

		}

		// 将上次登录账号显示到输入框
		if (null != savedAccount && !savedAccount.accountName.equals("")
				&& !savedAccount.password.equals("")) {
			// The fields are prefilled only when the saved name and password are both non-empty.
			usernameEdit.setText(savedAccount.accountName);
			passwordEdit.setText(savedAccount.password);
		}

		// 根据配置对UI进行修改
		if (DevBase.PermissionFlags.FLAG_02 == 0) {
			// The header image is hidden when FLAG_02 is 0; FLAG_01 then picks between showing the
			// login title bar and hiding both the logo and title bars. Dialog mode always hides
			// the title bar afterwards.
			headImage.setVisibility(View.GONE);
			if (DevBase.PermissionFlags.FLAG_01 == 1) {
				activity.showTitleBar(true);
				activity.setTitleDesc(0, ResourceHelper.getString(
						getContext(),
						ResUtil.getStringId(activity, "abc_login_title")));
			} else if (DevBase.PermissionFlags.FLAG_01 == 0) {
				activity.showLogoBar(View.GONE);
				activity.showTitleBar(false);
			}
		} else {
			headImage.setVisibility(View.VISIBLE);
		}
		if (isDialogMode) {
			activity.showTitleBar(false);
		}

		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		BaseView nav = null;
		int vid = v.getId();
		// One timestamp read per click, compared against lastActionTime by both the login and
		// quick login branches.
		long nowTime = System.currentTimeMillis();
		if (vid == closeButtonId) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hide the soft keyboard if it's showing.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			activity.onBackPressed();

		} else if (vid == changeSafeId) {
			// The current view is popped before the safe view is pushed, so it replaces this
			// screen rather than stacking on it.
			activity.popViewFromStack();
			nav = new MLoginSafeView(activity, this.isDialogMode);
			activity.pushViewToStack(nav);
		} else if (vid == loginButtonId) {
			userName = usernameEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// With a last accepted tap at 10000 ms, a tap at 11500 is ignored (1500 is not over
			// 2000) and a tap at 12100 proceeds. Trimmed values are read again before logging in.
			if ((nowTime - lastActionTime) > 2000) {
				lastActionTime = nowTime;
				userName = usernameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				loginWithAccount(userName, password);
			}

		} else if (vid == findPasswordViewId) {
			nav = new FindPasswordView(activity);
			activity.pushViewToStack(nav);
		} else if (vid == switchLoginId) {
			activity.switchLogin(activity);
		} else if (vid == quickLoginId) {
			// Uses the same throttle as the login button, so a quick login right after a login tap
			// is also dropped.
			if ((nowTime - lastActionTime) > 2000) {
				lastActionTime = nowTime;
				quickLogin();
			}
		} else if (vid == termsViewId) {
			nav = new TermsView(activity);
			activity.pushViewToStack(nav);
		} else if (vid == privateAgreementId) {
			nav = new TermsView(activity, TermsView.TermsUrlType.USR_PRIVATE_URL);
			activity.pushViewToStack(nav);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// 恢复主题
		activity.setTheme(ResUtil.getStyleId(activity, "abc_commonTheme"));// 动态修改Activity的主题
		// The theme is reset and the window is stretched to the full display on every detach, in
		// either mode, undoing the dialog sizing from onAttachedToWindow.
		Display defaultDisplay = activity.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.height = defaultDisplay.getHeight();
		params.width = defaultDisplay.getWidth();
		activity.getWindow().setAttributes(params);
		super.onDetachedFromWindow();
	}

	// 该内部类仅供在LoginActivity中的提示下列列表使用
	public class AccountListAdapter extends BaseAdapter {
		/**
		 * This is the same list as accountEntries, since both the constructor and setItems receive
		 * that object.
		 */
		ArrayList<AccountInfo> items;

		public AccountListAdapter(ArrayList<AccountInfo> items) {
			super();
			this.items = items;
		}

		public void setItems(ArrayList<AccountInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Position, name and password are read from items on every call, and the delete
			// listener is attached fresh each time. A recycled row therefore always acts on its
			// current position.
			Log.e("position", position + "");
			final AccountItemHolder itemHolder;
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.建立ViewHolder
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			// 如果顺滑过程中各个item界面不发生变化，那么重用的是convertView本身
			final String accountName = items.get(position).accountName;
			final String accountPassword = items.get(position).password;
			// Rows are inflated only when no recycled view is given; the holder kept in the view's
			// tag saves repeated lookups.
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(activity,
						"abc_mlogin_account_list_item"), null);
				itemHolder = new AccountItemHolder();
				itemHolder.nameText = (TextView) convertView
						.findViewById(ResUtil.getId(activity, "abc_account_name"));
				itemHolder.deleteLayout = (RelativeLayout) convertView
						.findViewById(ResUtil.getId(activity, "abc_account_dele"));

				// Bind the data efficiently with the holder
				convertView.setTag(itemHolder);
				Logger.debug("==========convertView为空==========");
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView
				itemHolder = (AccountItemHolder) convertView.getTag();
				Logger.debug("==========convertView不为空==========");
			}

			itemHolder.nameText.setText(accountName);
			itemHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SessionEntry entry = new SessionEntry(accountName,
							accountPassword, 0);
					// Removing from items also removes from accountEntries, so onItemClick's
					// positions stay in step with what is drawn.
					items.remove(position);
					// If the deleted account is the one typed in, both fields are cleared so its
					// password does not remain on screen.
					String username = usernameEdit.getText().toString().trim();
					if (username.equals(entry.name)) {
						usernameEdit.setText("");
						passwordEdit.setText("");
					}
					// The account is removed from both the account store and the saved sessions,
					// since refreshAccountList may read either.
					accountStore.removeAccount(accountName);
					AccountProvider
							.removeAccount(activity, entry);
					savedAccount = AccountProvider
							.getLastAccount(activity);
					// Redraws the list, and closes the popup once the last row is gone so an empty
					// popup is never left open.
					accountAdapter.notifyDataSetChanged();
					if (accountAdapter.getCount() == 0) {
						dismissAccountPopup();
					}
				}
			});

			return convertView;
		}
	}

	class AccountItemHolder {
		TextView nameText;
		RelativeLayout deleteLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes accountEntries directly, which holds the adapter's rows; the
		// picked name and password fill the fields and the popup closes.
		AccountInfo accountInfo = accountEntries.get(position);
		String accountName = accountInfo.accountName;
		String accountPassword = accountInfo.password;
		usernameEdit.setText(accountName);
		passwordEdit.setText(accountPassword);
		dismissAccountPopup();

	}

}
