/*
 * Builds and drives the SDK login screen, which has two modes: an account-and-password form, and a
 * one-key start button that the register switch setting may enable. The constructor loads the last
 * saved account and binds every view in initViews, and switchLoginMode chooses which controls are
 * visible. Clicks arrive at onClick, which starts password, QQ, WeChat or one-key login through
 * LoginRequester and the third-party classes, or pushes other views onto the activity's stack.
 * Saved accounts are shown in a popup list that refreshAccountList rebuilds and AccountAdapter
 * renders, and that list can also delete accounts. Attaching and detaching the view adjusts the
 * host activity's theme, window size and title bars.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.LoginResult;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.VerifyCodeManager;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.AutoLoginDialog;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.login.model.LoginVerifyWrapperResp;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.thirdparty.QQLoginView;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class LoginView extends BaseView implements AdapterView.OnItemClickListener {

	/**
	 * Held here for the verify-code flow; getVocde itself starts a BackgroundTask rather than this
	 * task.
	 */
	AsyncTask<Integer, Integer, Integer> vcodeTask;
	AutoLoginDialog loginHelper;
	private ImageView vcodeImg; // 验证码图片
	/**
	 * Rows of the account popup; refreshAccountList refills this same list object and gives it to
	 * the adapter, so deletes in the adapter also change what onItemClick reads.
	 */
	ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
	/**
	 * Created once by the first refreshAccountList call, so showAccountDropdown and
	 * hideAccountDropdown need that call to have run first.
	 */
	private PopupWindow popupWindow = null;
	private ListView accountList = null;
	private AccountAdapter accountAdapter = null;

	private RelativeLayout logoLayout;
	private ImageView logoImg;
	EditText usernameEdit;
	private ImageView userImg;
	EditText passwordEdit;
	private ImageView passImg;
	private ImageView eyeImg; // 显示密码
	private ProgressBar progressBar;
	Button submitButton;
	Button registerButton;
	TextView modifyPasswordText; // 修改密码
	LinearLayout contactLayout;
	TextView findPasswordText; // 找回密码
	TextView contactText1; // 联系客服
	TextView contactText2;
	private TextView qqText; // QQ
	private TextView hotlineText; // 客服热线
	private TextView banshuText;
	private RelativeLayout downContainer; // 历史账号列表控件及按钮
	private ImageView downArrow; // 调出下拉列表的倒三角
	private Button qqButton; // QQ登录按钮
	private Button weixinButton; // 微信登录按钮
	private Button sinaButton; // 微博登录按钮
	Button startButton;

	private CheckBox agreeCheck; // 协议同意选择框
	private TextView regProtocolText; // 用户协议
	private TextView privateAgreementText; // 隐私协议
	private TextView agreementTitleText;
	private View divideLayout; // 分割线
	private RelativeLayout infoLayout; // 帐号密码输入框及按钮层
	private RelativeLayout thirdpartyLayout;
	private View termsLayout;

	/**
	 * Measured from the user input row on each refresh, but applied only when the popup is first
	 * created.
	 */
	private int userLayoutWidth; // layout宽度


	LoginActivity activity;
	public QQLoginView qqLoginView;

	AccountManager accountStore;
	/**
	 * True when the screen is shown as a dialog; this enables the margin and window-size changes
	 * in switchLoginMode and onAttachedToWindow.
	 */
	private boolean dialogMode = false;
	/**
	 * Copy of the register switch setting, re-read before each use; "1" allows the one-key start
	 * mode, and any other value forces account mode.
	 */
	private String loginMode = "1";
	/**
	 * Last account from AccountProvider, read at construction and refreshed after a delete or
	 * reloadSavedAccount; while it is non-null, showPhoneLoginIfEmpty keeps account mode.
	 */
	private AccountInfo savedAccount;


	public static final int DIALOG_WIDTH = 440;
	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT; it is also used as a pixel offset in
	 * showAccountDropdown.
	 */
	public static final int WRAP_CONTENT = -2;
	LayoutInflater inflater;


	public LoginView(LoginActivity activity, boolean dialogMode) {
		super(activity, ResUtil.getLayoutId(activity, "abc_login_view"));

		this.activity = activity;
		this.dialogMode = dialogMode;
		savedAccount = AccountProvider.getLastAccount(activity);
		setFocusable(true);
		inflater = LayoutInflater.from(getContext());
		accountStore = AccountManager.getInstance(getContext());

		// Any exception while binding views is only printed, so views after the failing lookup
		// stay null.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Checks run in a fixed order: agreement checkbox, username, password, then network. The first
	 * check that fails shows its message and stops, so no request is sent.
	 */
	private void login(String username, String password) {
		if (!isAgreementChecked()) {
			return;
		}

		String errorInfo =  InputValidator.validateUsername(username, getContext());
		// InputValidator returns the VALID marker on success, and otherwise returns the text to
		// show the user.
		if (errorInfo.equals(InputValidator.VALID)) {
			errorInfo = InputValidator.validatePassword(password, getContext());
			if (!errorInfo.equals(InputValidator.VALID)) {
				activity.showToastMsg(errorInfo);
				return;
			}

			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
				return;
			}

			// The callback always closes the waiting dialog opened below. On success it hands the
			// result to LoginActivity.notifyLoginSucceeded; otherwise it shows the server message.
			LoginRequester.requestAccountLogin(activity, false, 1, new LoginRequester.ResultCallback() {
				@Override
				public void call(LoginResult result, int loginType, boolean success, String message) {
					activity.cancelWaitingDialog();
					if (success) {
						// 登录成功
						if (activity instanceof LoginActivity) {
							LoginActivity.notifyLoginSucceeded(activity, result, loginType);
						}
					} else {
						activity.showToastMsg(message);
					}
				}
			}, username, password);
			// The request is already under way at this point; the waiting dialog stays up until
			// the callback cancels it.
			activity.showWaitingDialog();
		} else {
			activity.showToastMsg(errorInfo);
		}
	}

	/**
	 * 切换账号密码登录模式与开始按钮模式
	 * @param accountMode 是否显示账号密码输入区域
	 */
	private void switchLoginMode(boolean accountMode) {
		RelativeLayout layout;
		View accLayout = findViewById(ResUtil.getId(activity, "abc_account_info_layout"));
		View passLayout = findViewById(ResUtil.getId(activity, "abc_login_passm_layout"));
		View accLayoutRegist = findViewById(ResUtil.getId(activity, "abc_account_bt_layout_v2"));
		View accLayoutStart = findViewById(ResUtil.getId(activity, "abc_account_bt_layout_v1"));
		// When the switch is not "1", the accountMode argument is ignored and account mode is
		// forced; for example, a delete that empties the list calls this with false but changes
		// nothing.
		loginMode = SdkBaseInfo.getRegisterSwitch(getContext());
		if (!loginMode.equals("1")) {
			// 仅支持账号密码登录
			accountMode = true;
		}

		if (accountMode) {
			// Only portrait dialogs get margin changes: account mode uses 20dp above and 5dp below
			// the logo, and start mode uses 46dp and 0dp so the logo drops lower when the inputs
			// are hidden.
			if (this.dialogMode && Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
				// 调整Logo与输入区域间的间距
				layout = (RelativeLayout)findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));
				((RelativeLayout.LayoutParams)layout.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 20);
				((RelativeLayout.LayoutParams)layout.getLayoutParams()).bottomMargin = DensityUtil.dip2px(activity, 5);
			}

			// Account mode shows both input rows and the register button, and hides the
			// start-button rows; the else branch shows the opposite set.
			accLayout.setVisibility(View.VISIBLE);
			passLayout.setVisibility(View.VISIBLE);
			accLayoutStart.setVisibility(View.GONE);
			accLayoutRegist.setVisibility(View.GONE);
			registerButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
		} else {
			if (dialogMode && Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
				// 调整Logo与输入区域间的间距
				layout = (RelativeLayout)findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));
				((RelativeLayout.LayoutParams)layout.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 46);
				((RelativeLayout.LayoutParams)layout.getLayoutParams()).bottomMargin = DensityUtil.dip2px(activity, 0);
			}

			accLayout.setVisibility(View.GONE);
			passLayout.setVisibility(View.GONE);
			accLayoutStart.setVisibility(View.VISIBLE);
			accLayoutRegist.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		logoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_login_logo_ll"));
		logoImg = (ImageView) findViewById(ResUtil.getId(activity,"abc_login_logo_img"));
		logoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo opens the URL from the abc_net_add string, and only when it is
				// non-blank; any failure to start the viewer is caught and ignored.
				String url = ResourceHelper.getString(activity,ResUtil.getStringId(activity,"abc_net_add"));
				if(url!=null&&!url.trim().equals("")) {
					try {
						Uri netUri = Uri.parse(url);
						Intent netIntent = new Intent(Intent.ACTION_VIEW, netUri);
						activity.startActivity(netIntent);
					} catch (Exception e){}
				}

			}
		});
		userImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_login_user_img"));
		usernameEdit = (EditText)findViewById(ResUtil.getId(activity, "abc_login_username_et"));

		// FocusIconListener is given the matching icon so focus can change that icon.
		usernameEdit.setOnFocusChangeListener(new FocusIconListener(userImg));
		// 禁用输入法全屏编辑界面
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		passImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_login_pass_img"));
		passwordEdit = (EditText) findViewById(ResUtil.getId(activity, "abc_login_password_et"));
		passwordEdit.setOnFocusChangeListener(new FocusIconListener(passImg));
		passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// 显示密码按钮
		eyeImg = (ImageView) findViewById(ResUtil.getId(activity, "abc_login_eye_img"));
		eyeImg.setSelected(false);
		eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));

		eyeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon's selected state records whether the password is visible; each click
				// flips it and swaps both the icon and the input type.
				if(eyeImg.isSelected()){
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_off"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
				} else {
					eyeImg.setSelected(true);

					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_eye_on"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
				}
			}
		});



		divideLayout = findViewById(ResUtil.getId(activity, "abc_login_divide_layout"));
		termsLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_reg_terms_layout"));

		regProtocolText = (TextView) findViewById(ResUtil.getId(activity, "abc_reg_txt_protocal"));
		regProtocolText.setOnClickListener(this);
		regProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		
		privateAgreementText = (TextView) mainView.findViewById(ResUtil.getId(getContext(), "abc_private_agreement_protocal"));
		privateAgreementText.setOnClickListener(this);
		privateAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		String userUrl = SdkBaseInfo.getUserAgreementUrl(activity);
		String privateUrl = SdkBaseInfo.getPrivateUrl(getContext());
		this.agreementTitleText = (TextView)mainView.findViewById(ResUtil.getId(getContext(), "abc_agreement_and_title"));

		// The terms row appears when either URL is set, and the joining title only when both are
		// set. For example, a user URL with an empty private URL shows the row and the user link,
		// but not the title or the private link.
		if ((userUrl != null && !"".equals(userUrl)) || (privateUrl !=null && !"".equals(privateUrl))) {
			termsLayout.setVisibility(VISIBLE);
		} else {
			termsLayout.setVisibility(GONE);
		}

		if (userUrl != null && !"".equals(userUrl)  && privateUrl != null && !"".equals(privateUrl)) {
			agreementTitleText.setVisibility(VISIBLE);
		} else {
			agreementTitleText.setVisibility(GONE);

		}

		if (userUrl != null && !"".equals(userUrl)) {
			regProtocolText.setVisibility(VISIBLE);
		} else {
			regProtocolText.setVisibility(GONE);
		}

		if (privateUrl != null && !"".equals(privateUrl)) {
			privateAgreementText.setVisibility(VISIBLE);
		} else {
			privateAgreementText.setVisibility(GONE);
		}

		infoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_login_info_layout"));
		submitButton = (Button) findViewById(ResUtil.getId(activity, "abc_login_submit_bt"));
		submitButton.setOnClickListener(this);
		registerButton = (Button) findViewById(ResUtil.getId(activity, "abc_login_reg_bt"));
		registerButton.setOnClickListener(this);
		modifyPasswordText = (TextView) findViewById(ResUtil.getId(activity, "abc_modify_password_tv"));
		modifyPasswordText.setOnClickListener(this);
		contactLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_login_contactus_tv1_layout"));
		contactText1 = (TextView) findViewById(ResUtil.getId(activity, "abc_login_contactus_tv1"));
		contactText1.setOnClickListener(this);
		contactText2 = (TextView) findViewById(ResUtil.getId(activity, "abc_login_contactus_tv2"));
		contactText2.setOnClickListener(this);
		contactText2.setVisibility(View.GONE);
		findPasswordText = (TextView) findViewById(ResUtil.getId(activity, "abc_find_password_tv"));
		findPasswordText.setOnClickListener(this);

		startButton = (Button)findViewById(ResUtil.getId(activity, "abc_login_start_bt"));
		startButton.setOnClickListener(this);

        
        thirdpartyLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "abc_login_thirdparty_layout"));
        qqText = (TextView)findViewById(ResUtil.getId(activity, "abc_login_qq_tv"));
        qqText.setText("");
        hotlineText = (TextView)findViewById(ResUtil.getId(activity, "abc_login_hotline_tv"));
        hotlineText.setText("");
		banshuText = (TextView)findViewById(ResUtil.getId(activity, "slyx_login_banshu_tv"));
		// The license label shows the notify URL setting as plain text.
		banshuText.setText(SdkBaseInfo.getNotifyUrl(activity));

        String contactUrl = SdkBaseInfo.getLoginUrl(activity);
        String hotline = SdkBaseInfo.getNoticeText(activity);
        if (contactUrl != null && !"".equals(contactUrl)) {
        	// Each "x" in the QQ and hotline string templates is replaced by the configured value;
        	// when a value is empty, the label keeps the empty text set above.
        	qqText.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_qq")).replace("x", contactUrl));
        }
        
        if (hotline != null && !"".equals(hotline)) {
        	hotlineText.setText(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_hotline")).replace("x", hotline));
        }

		downContainer = (RelativeLayout)findViewById(ResUtil.getId(activity, "abc_login_down_container"));
		downContainer.setOnClickListener(this);
		
		downArrow = (ImageView)findViewById(ResUtil.getId(activity, "abc_login_down"));

		qqButton = (Button)findViewById(ResUtil.getId(activity, "abc_qq_btn"));
		qqButton.setOnClickListener(this);
		weixinButton = (Button)findViewById(ResUtil.getId(activity, "abc_weixin_btn"));
		weixinButton.setOnClickListener(this);
		sinaButton = (Button)findViewById(ResUtil.getId(activity, "abc_sina_btn"));
		sinaButton.setOnClickListener(this);

		agreeCheck = (CheckBox) findViewById(ResUtil.getId(activity, "abc_reg_cb_sele"));

		// The agreement box starts checked or unchecked according to SdkSettings.payEnabled.
		agreeCheck.setChecked(SdkSettings.payEnabled);

		loginMode = SdkBaseInfo.getRegisterSwitch(getContext());
		// With no saved account, or with an empty name or password, the layout's initial mode
		// stays when the switch is "1", and account mode is forced otherwise. With a saved
		// account, the fields are filled and account mode is shown.
		if (savedAccount == null ||  savedAccount.accountName.equals("") ||
				savedAccount.password.equals("")) {
			if (!loginMode.equals("1")) {
				this.switchLoginMode(true);
			}
		} else{
			usernameEdit.setText(savedAccount.accountName);
			passwordEdit.setText(savedAccount.password);
			this.switchLoginMode(true);
		}
	}

	/**
	 * 协议同意选择
	 * @return true：同意协议	false：不同意协议
	 */
	private boolean isAgreementChecked() {
		// The toast is given the string resource id directly, so Toast resolves the text.
		if (!agreeCheck.isChecked()) {
			Toast.makeText(activity,
					ResUtil.getStringId(activity, "abc_check_usr_private_agreement"),
					Toast.LENGTH_SHORT).show();

        	return false;
        }
        
        return true;
	}


    /**
     * Shared by the submit, QQ, WeChat and start buttons, so a click on any of them blocks the
     * others for 2000 ms.
     */
    private long lastClickTime =0;
	@Override
	public void onClick(final View v) {

		if (v.getId() == ResUtil.getId(activity, "abc_login_submit_bt")) {
			long currentTime = System.currentTimeMillis();
			// Debounce example: a recorded click at 10000 ms makes a click at 11500 return,
			// because 1500 <= 2000; a click at 12001 goes through.
			if (currentTime - lastClickTime <= 2000) {
				return;
			}
			// In start-button mode, the first submit only reveals the input fields; the time is
			// not recorded, so the next submit is not debounced by it.
			if (startButton.getVisibility() == View.VISIBLE) {
				// 切换到账号密码登录模式
				switchLoginMode(true);
				return;
			}

			lastClickTime = currentTime;

			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();

			login(username, password);
			Point.doCLICK(activity, new ClickData("EV-ClickLGLG02", SessionPrefs.getVipLevel(activity) + ""));

		} else if (v.getId() == ResUtil.getId(activity, "abc_login_reg_bt")) {
			Logger.info("registr");
			// Register data is preloaded in the background and the result is dropped; the register
			// view is pushed at once, sized to match this view.
			AsyncTask<Object, Object, Object> preload = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					return LoginApi.getInstance(activity).preloadRegister();
				}

			};

			preload.execute();
			
			activity.pushViewToStack(new RegisterView(activity, mainView.getWidth(), mainView.getHeight()));
			
		} else if (v.getId() == ResUtil.getId(activity, "abc_modify_password_tv")) {
			// The trimmed username is passed along so the modify-password view can start with it.
			activity.pushViewToStack(new ModifyPasswordView(activity, usernameEdit.getText().toString().trim(), true));
			
		} else if (v.getId() == ResUtil.getId(activity, "abc_find_password_tv")) {
			activity.pushViewToStack(new FindPasswordView(activity));
			
		} else if(v.getId() == ResUtil.getId(activity, "abc_login_contactus_tv1")) {
			activity.pushViewToStack(new CustomerServicesView(activity));
		} else if (v.getId() == ResUtil.getId(activity, "abc_login_contactus_tv2")) {
			return;
		} else if(v.getId() == ResUtil.getId(activity, "abc_login_down_container")) {
			// 选取历史账号
			refreshAccountList();
			if (popupWindow.isShowing() || accounts.size() == 0) {
				hideAccountDropdown();
			} else {
				showAccountDropdown();
			}
		} else if(v.getId() == ResUtil.getId(activity, "abc_qq_btn")) {
			// QQ登录
			long curtime = System.currentTimeMillis();
	    	if(curtime - lastClickTime <= 2000) {
	    		return;
	    	}
	    	
	    	lastClickTime = curtime;
			// The QQ login view is kept in the public field, so code outside this class can reach
			// it after login starts.
			qqLoginView = new QQLoginView(activity);
			qqLoginView.startQQLogin();
			activity.showWaitingDialog();
			return;
		} else if(v.getId() == ResUtil.getId(activity, "abc_weixin_btn")) {
			
			long curtime = System.currentTimeMillis();
	    	if(curtime - lastClickTime <= 2000) {
	    		return;
	    	}
	    	
	    	lastClickTime = curtime;
	    	ABCWeiXinLoginActivity.regAppToWeiXin(activity);
	    	activity.showWaitingDialog();
	    	return;
		} else if (v.getId() == ResUtil.getId(activity, "abc_weixin_service_lint_tv")) {
			// Opens the activity's management center for this id; this method does not register
			// that view itself.
			activity.openManagementCenter(activity);
		} else if(v.getId() == ResUtil.getId(activity, "abc_login_start_bt")) {
			long curtime = System.currentTimeMillis();
	    	if(curtime - lastClickTime <= 2000) {
	    		return;
	    	}
	    	
	    	lastClickTime = curtime;
			// One-key login goes through showAccountInfo, which checks network and agreement
			// before any request.
			showAccountInfo();
			Point.doCLICK(activity, new ClickData("EV-ClickLGRL02", SessionPrefs.getVipLevel(activity) + ""));

        } else if (v.getId() == ResUtil.getId(activity, "abc_reg_txt_protocal")) {
				activity.pushViewToStack(new TermsView(activity));
		} else if (v.getId() == ResUtil.getId(activity, "abc_private_agreement_protocal")) {
			activity.pushViewToStack(new TermsView(activity, TermsView.TermsUrlType.USR_PRIVATE_URL));
		}
	}
	
	/**
	 * Caches the row's views in the row view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class AccountViewHolder {
		TextView nameText;
		RelativeLayout deleteLayout;
	}
	
	public class AccountAdapter extends BaseAdapter {

		/**
		 * This field hides the outer accounts list, but refreshAccountList passes that same list
		 * object in.
		 */
		ArrayList<AccountInfo> accounts = null; 
		public AccountAdapter(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		public void setAccounts(ArrayList<AccountInfo> accounts){
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return this.accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return this.accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("position", position+"");
			// The name and password are captured when the row is bound; the delete listener uses
			// these copies and this position.
			final String account = this.accounts.get(position).accountName;
			final String password = this.accounts.get(position).password;
			AccountViewHolder holder;
			if(convertView==null){
				Logger.debug("==========convertView为空==========");
				convertView = inflater.inflate(ResUtil.getLayoutId(activity, "abc_account_list_item"), null);
				holder = new AccountViewHolder();
				holder.nameText = (TextView)convertView.findViewById(ResUtil.getId(activity, "abc_account_name"));
				holder.deleteLayout = (RelativeLayout)convertView.findViewById(ResUtil.getId(activity, "abc_account_dele"));
				convertView.setTag(holder);
			}else{
				Logger.debug("==========convertView不为空==========");
				holder = (AccountViewHolder)convertView.getTag();
			}
			
			holder.nameText.setText(account);
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entry's third argument is 0; AccountProvider matches on this entry to
					// remove the stored session.
					AccountProvider.SessionEntry accountEntry = new AccountProvider.SessionEntry(account, password, 0);
					accounts.remove(position);
					// If the deleted account is the one typed in the username field, both fields
					// are cleared so its password does not stay visible.
					if (usernameEdit.getText().toString().trim().equals(accountEntry.name)){
						// 用户正在使用的账号，一并删除掉
						usernameEdit.setText("");
						passwordEdit.setText("");
					}

					// The account is removed from both AccountManager and AccountProvider, because
					// refreshAccountList reads from either store.
					accountStore.removeAccount(account);
					AccountProvider.removeAccount(activity, accountEntry);
					savedAccount = AccountProvider.getLastAccount(activity);
					// When the last account is gone, the popup closes and start mode is requested;
					// switchLoginMode applies it only when the register switch is "1".
					if (accounts.size() == 0) {
						hideAccountDropdown();
						switchLoginMode(false);

					}
					accountAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Shows the progress bar, fetches the verify code on a background task, and hands the response
	 * to onVerifyCodeLoaded.
	 */
	private void getVocde() {
		Logger.debug("vcode img clicked");
		progressBar.setVisibility(View.VISIBLE);
		new BackgroundTask() {
			
			@Override
			protected Object doInBackground() {
				return loadVerifyCode();
			}
			
			@Override
			protected void onCancelled() {
				// empty
			}
			
			@Override
			public Activity getOwnerActivity() {
				return activity;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				onVerifyCodeLoaded((LoginVerifyWrapperResp) result);
			}
		}.execute();
	}
	
	private LoginVerifyWrapperResp loadVerifyCode() {
		LoginApi api = LoginApi.getInstance(activity);
		return api.fetchVerifyCode();
	}
	
	/**
	 * The progress bar is hidden first, so it also goes away when the result is null. Code 0 with
	 * a non-empty Base64 image sets that image on vcodeImg, and any other code shows the error
	 * toast.
	 */
	private void onVerifyCodeLoaded(LoginVerifyWrapperResp result) {
		Logger.debug("result is error");
		progressBar.setVisibility(View.GONE);		
		if (result == null)
			return;
		if (result.code == 0) {
			if (result.verifyCodeResp.verifyCode != null && !result.verifyCodeResp.verifyCode.equals("")) {
				Bitmap bmp = VerifyCodeManager.decodeBase64Bitmap(result.verifyCodeResp.verifyCode);
				vcodeImg.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		} else {
			activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_login_vcode_error")));
		}
	}
	
	/**
	 * 查询账号信息
	 */
	private void showAccountInfo() {
		// The network is checked before the agreement, so with no network the agreement toast is
		// never shown.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			activity.showToastMsg(
    				ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
    		return;
	    }
		if (!isAgreementChecked()) {
    		return;
    	}

		LoginRequester.requestOneKeyLogin(activity, new LoginRequester.ResultCallback() {
			@Override
			public void call(LoginResult result, int loginType, boolean success, String message) {
				activity.cancelWaitingDialog();
				// After the one-key request, the credentials to show are read back from
				// AccountProvider, not from the callback.
				AccountInfo lastAccount = AccountProvider.getLastAccount(activity);
				if (!success || lastAccount == null) {
					// 未查询到账号
					if (TextUtils.isEmpty(message)) {
						message = "can't find account";
					}
					activity.showToastMsg(message);
				} else {
					// The next view gets the account name, the password, the login result and the
					// login type, so it can finish the login from there.
					AccountInfoView resView = new AccountInfoView(activity, lastAccount.accountName, lastAccount.password, result, loginType);
					activity.pushViewToStack(resView);
				}
			}
		});
		activity.showWaitingDialog();
	}
	
	/**
	 * 刷新账号列表
	 */
	private void refreshAccountList() {
		userLayoutWidth = findViewById(ResUtil.getId(activity, "abc_login_user_layout")).getWidth();
		
		accounts.clear();

		ArrayList<AccountProvider.SessionEntry> recentAccounts = new ArrayList<AccountProvider.SessionEntry>();
		// Saved sessions are added in reverse of the order getSavedAccounts returns them;
		// AccountManager records are used only when there are no sessions, and they keep their
		// stored order.
		recentAccounts = AccountProvider.getSavedAccounts(activity, true);
		if (recentAccounts.size() > 0) {
			downContainer.setClickable(true);
			for (int idx = recentAccounts.size()-1; idx>=0; idx--) {
				AccountProvider.SessionEntry entry = recentAccounts.get(idx);
				AccountInfo accountEntry = new AccountInfo(entry.name, entry.password, 1);
				accounts.add(accountEntry);
			}
		}
		else {
			// 无记录时读取账号管理器中的账号列表
			ArrayList<AccountManager.AccountRecord> accountRecordList = new ArrayList<>();
			accountRecordList = this.accountStore.getAccounts();
			if (accountRecordList.size() > 0) {
				downContainer.setClickable(true);
				for (int idx = 0; idx < accountRecordList.size(); idx++) {
					AccountManager.AccountRecord record = accountRecordList.get(idx);
					AccountInfo accountEntry = new AccountInfo(record.userName, record.password, 1);
					accounts.add(accountEntry);
				}
			}
			else {
				// With no accounts in either store, the dropdown area stops taking clicks.
				downContainer.setClickable(false);
			}
		}

		// The adapter, ListView and popup are each created once and reused; each refresh only
		// points them at the rebuilt list and resets their styling and listeners.
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(accounts);
		} else {
			accountAdapter.setAccounts(accounts);
		}
		if(accountList == null){
			accountList = new ListView(activity);
		}

		Drawable devidor = new ColorDrawable(0xff202022);
		accountList.setDivider(devidor);
		accountList.setCacheColorHint(0xff313133);
		accountList.setOnItemClickListener(this);
		accountList.setDividerHeight(2);
		accountList.setAdapter(accountAdapter);
		
		if (popupWindow == null) {
			popupWindow = new PopupWindow(accountList, userLayoutWidth, 
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		
		// A focusable, outside-touchable popup with a background drawable closes when the user
		// taps outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(activity, "abc_input_down")));
		
		// Whatever way the popup is closed, the arrow goes back to its normal icon.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (downArrow != null) {
					downArrow.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_arrow_down"));
				}
			}
		});
	}

	@Override
	public void setActive(boolean active) {
		LoginRequester.cancelCurrentTask();
	}

	@Override
	public boolean isActive() {
		// Not a pure query: it may switch the screen back to start mode while reporting whether it
		// did so.
		return showPhoneLoginIfEmpty();
	}

	/**
	 * 重新加载缓存的账号数据
	 */
	public void reloadSavedAccount() {
		// Re-reads the last account and fills the form only when both its name and password are
		// non-empty; otherwise the current fields and mode stay as they are.
		savedAccount = AccountProvider.getLastAccount(activity);
		if (savedAccount != null && !savedAccount.accountName.equals("") &&
				!savedAccount.password.equals("")) {
			usernameEdit.setText(savedAccount.accountName);
			passwordEdit.setText(savedAccount.password);
			this.switchLoginMode(true);
		}
	}

	/**
	 * 若无保存的账号且未输入账号，切换回开始按钮模式
	 * @return true:已切换 false：未切换
	 */
	public boolean showPhoneLoginIfEmpty() {
		loginMode = SdkBaseInfo.getRegisterSwitch(getContext());
		// Switching only happens in account mode with no saved account, the switch at "1" and an
		// empty username field; every other case returns false and changes nothing.
		if (startButton.getVisibility() != View.VISIBLE) {
			// 当前为账号密码登录模式
			if (savedAccount != null || !loginMode.equals("1")) {
				// 已有账号数据 或仅支持账号密码登录
				return false;
			} else {
				String inputAcc = usernameEdit.getText().toString().trim();
				if (inputAcc.equals("")) {
					switchLoginMode(false);
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * 显示历史选择的账号列表
	 */
	public void showAccountDropdown() {
		RelativeLayout userRootLayout = (RelativeLayout)findViewById(
                ResUtil.getId(activity, "abc_login_user_layout"));

		if (downArrow != null) {
			// 倒三角切换为选中状态
			downArrow.setBackgroundResource(ResUtil.getDrawableId(activity, "abc_arrow_down_sel"));
		}
		// Opens below the user row; WRAP_CONTENT is -2, so the popup sits 2 pixels higher than the
		// row's bottom edge.
		popupWindow.showAsDropDown(userRootLayout, 0, WRAP_CONTENT);
	}

	/**
	 * 关闭历史账号列表浮窗
	 */
	public void hideAccountDropdown() {
        popupWindow.dismiss();
	}

	@Override
	protected void onAttachedToWindow() {
		
		// In dialog mode the input rows get a 5-pixel top margin, the window wraps its content and
		// is centered, and landscape also adds 10dp above the logo and hides the divider.
		if (this.dialogMode) {
			activity.setTheme(ResUtil.getStyleId(activity, "abc_DialogTheme"));
			((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(ResUtil.getId(activity,
					"abc_login_user_layout"))).getLayoutParams()).topMargin = 5;
			((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(ResUtil.getId(activity,
					"abc_login_passm_layout"))).getLayoutParams()).topMargin = 5;
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
			
			if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
				layoutParams.height = WRAP_CONTENT;
				if (layoutParams.height > display.getHeight()) {
					layoutParams.height = display.getHeight();
				}
				layoutParams.width = WRAP_CONTENT;
			} else {
				((RelativeLayout.LayoutParams)logoImg.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 10);
				layoutParams.height = WRAP_CONTENT;
				if (layoutParams.height > display.getHeight()) {
					layoutParams.height = display.getHeight();
				}
				layoutParams.width = WRAP_CONTENT;
				divideLayout.setVisibility(View.GONE);
			}

			layoutParams.gravity = Gravity.CENTER;
			activity.getWindow().setAttributes(layoutParams);
		} 
		
		activity.showTitleBar(false);

		activity.showLogoBar(View.GONE);

		// FLAG_02 at 0 hides the logo area; FLAG_01 then decides whether a title bar with the
		// login title replaces it (1) or both bars stay hidden (0).
		if (DevBase.PermissionFlags.FLAG_02 == 0){
			logoLayout.setVisibility(View.GONE);
			if (DevBase.PermissionFlags.FLAG_01 == 1){
				activity.showTitleBar(true);
				activity.setTitleDesc(0, 
						ResourceHelper.getString(getContext(), ResUtil.getStringId(activity, "abc_login_title")));
			} else if (DevBase.PermissionFlags.FLAG_01 == 0){
				activity.showLogoBar(View.GONE);
				activity.showTitleBar(false);
			}
		} else {
			logoLayout.setVisibility(View.VISIBLE);
			logoImg.setVisibility(View.VISIBLE);
		}

		// The third-party row is hidden only when all three settings are false. Otherwise each
		// button follows one setting: testMode for QQ, sdkInitialized for Sina and logEnabled for
		// WeChat.
		if (!SdkSettings.testMode && !SdkSettings.sdkInitialized
			&& !SdkSettings.logEnabled) {
			thirdpartyLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.GONE);
			contactText2.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			thirdpartyLayout.setVisibility(View.VISIBLE);
			// Contact links are hidden in both branches; the flag check below hides them again.
			contactLayout.setVisibility(View.GONE);
			contactText2.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);

			if (SdkSettings.testMode) {
				qqButton.setVisibility(View.VISIBLE);
			} else {
				qqButton.setVisibility(View.GONE);
			}
			
			if (SdkSettings.sdkInitialized) {
				sinaButton.setVisibility(View.VISIBLE);
			} else {
				sinaButton.setVisibility(View.GONE);
			}
			
			if (SdkSettings.logEnabled) {
				weixinButton.setVisibility(View.VISIBLE);
			} else {
				weixinButton.setVisibility(View.GONE);
			}
		}

		if (DevBase.PermissionFlags.FLAG_HIDE_CONTACT == 1){
			contactLayout.setVisibility(View.GONE);
			contactText2.setVisibility(View.GONE);
		}
	
		postInvalidate();
		
		super.onAttachedToWindow();
	}
	
    @Override
	protected void onDetachedFromWindow() {
		// Undoes the attach-time changes: restores the common theme, hides the title bar and shows
		// the logo bar again.
		activity.setTheme(ResUtil.getStyleId(activity, "abc_commonTheme"));
		activity.showTitleBar(false);
		activity.showLogoBar(View.VISIBLE);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter renders, so the row tapped gives the
		// credentials filled in.
		AccountInfo entry = accounts.get(position);
		String accountName = entry.accountName;
		String password = entry.password;
		usernameEdit.setText(accountName);
		passwordEdit.setText(password);
		hideAccountDropdown();
	}

	public static boolean sAutoLogin = false;
}
