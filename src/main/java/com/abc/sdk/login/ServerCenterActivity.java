/*
 * Hosts the SDK's personal-center screens in a single activity, keeping a stack of BaseView
 * screens whose top entry is the one shown. The starting screen id comes from the intent, either
 * from start/startForBindPhone or from another launcher. onCreate then calls initViews, which
 * calls showView, which builds screens and pushes them through pushViewToStack into updateContent.
 * updateContent puts web screens (BBSView) into the web container and all others into the scroll
 * view. Back, the close buttons and child views pop or replace stack entries. Static fields carry
 * the open source, the bind-phone flag and result callbacks between the launcher and the running
 * activity.
 */
package com.abc.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.IBindPhoneCallback;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.RealNameManager;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.ScreenHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.views.AccountManagementView;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.login.views.BindPhoneView;
import com.abc.sdk.login.views.CustomerServicesView;
import com.abc.sdk.login.views.ModifyAccountView;
import com.abc.sdk.login.views.PayDealView;
import com.abc.sdk.login.views.QrCodeLoginconfirmView;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.utils.ResUtil;
import com.abc.sdk.utils.WindowInsetsHelper;

import java.util.Stack;

/**
 * @desc 个人中心类对象，核心业务维护
 * 
 */
public class ServerCenterActivity extends BaseActivity implements View.OnClickListener {

	/** 跳转Activity的KEY：要打开的View的ID */
	public final static String VIEW_ID_EXTRA = "mc_view_id";

	/** 跳转Activity的KEY：打开源是否是右下角按钮 */
	public final static String OPEN_SOURCE_EXTRA = "mc_open_source";
	
	/** 用于判断是否为绑定手机号而打开界面 */
	public final static String OPEN_FOR_BIND_EXTRA="mc_open_for_bind";	

	/**
	 * Intent key whose string value onCreate copies into qrcodeScanResult, which is later handed
	 * to the QR-code login confirm screen.
	 */
	public final static String QRCODE_RESULT_EXTRA="qrcode_scan_result";
	/**
	 * 用于给调用者提供回调的静态对象
	 */
	public static RealNameManager.RealNameCallback resultCallback;

	/**
	 * menuDealContainer holds the last/current month buttons toggled by showMenuDeal;
	 * webviewContent holds at most one BBSView, placed there by updateContent.
	 */
	private LinearLayout menuDealContainer, webviewContent;
	private LinearLayout titleBar, bottomBar, menuItems,
			accountTitleShadow;
	LinearLayout titleStepsBar;
	/**
	 * Holds the single non-web screen being shown; updateContent empties it before adding another.
	 */
	private ScrollView contentScroll;

	private TextView titleDesc;

	private Button menuAccountButton, menuServiceButton;

	private Button step1Button, step2Button;

	private Button lastMonthButton, currentMonthButton;

	ImageView backImage, bottomBackImage, titleCloseImage, bottomCloseImage;

	/**
	 * Null whenever no waiting dialog is kept; showWaitingDialog replaces it and
	 * cancelWaitingDialog resets it.
	 */
	private Dialog waitingDialog = null;

	private FrameLayout.LayoutParams contentLayoutParams;

	/**
	 * Id of the screen last requested through the intent or showView, not necessarily the stack
	 * top; back and title-close handling branch on it.
	 */
	private int viewId;

	/**
	 * Navigation history: the top entry is the screen displayed, and once it is empty, going back
	 * closes the activity.
	 */
	private Stack<BaseView> viewStack;

	/**
	 * 静态变量，标记打开来源。为false时，关闭界面后重新显示右下角按钮
	 */
	public static boolean openedFromButton = false;
	
	/*绑定手机号标识*/
	public static boolean openedForBindPhone = false;

	/**
	 * Set by startForBindPhone before launch and invoked from onBackPressed when leaving a
	 * bind-phone screen opened for binding.
	 */
	public static IBindPhoneCallback bindPhoneCallback;

	// 扫码登录时传入的二维码扫描结果
	public String qrcodeScanResult="";
	/**
	 * Defaults used when the intent carries no view id; the fill-parent params are reused for
	 * every screen added to the scroll view.
	 */
	public ServerCenterActivity() {
		viewId = ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue();
		viewStack = new Stack<BaseView>();
		contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
	}

	/**
	 * 开启Activity,显示账号管理界面
	 * 
	 * @param context
	 */
	public static void start(Context context) {

		Intent it = new Intent(context, ServerCenterActivity.class);
		// NEW_TASK lets callers start the activity from a context that is not an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(ServerCenterActivity.VIEW_ID_EXTRA,
				ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
		// Makes onCreate set openedFromButton to true, so closing the last screen does not show
		// the floating controller again.
		it.putExtra(ServerCenterActivity.OPEN_SOURCE_EXTRA, true);

		context.startActivity(it);
	}

	/**
	 * 附带回调的方式打开绑定手机号界面
	 * @param context
	 * @param bindPhoneCallback
	 */
	public static void startForBindPhone(Context context,
			IBindPhoneCallback bindPhoneCallback) {

		Intent it = new Intent(context, ServerCenterActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(ServerCenterActivity.VIEW_ID_EXTRA,
				ViewId.BIND_PHONE_VIEW_ID.getValue());
		it.putExtra(ServerCenterActivity.OPEN_FOR_BIND_EXTRA, true);
		// The callback is stored statically because it cannot travel in the Intent; onCreate
		// separately sets openedForBindPhone from the extra.
		ServerCenterActivity.bindPhoneCallback = bindPhoneCallback;
		context.startActivity(it);
	}

	/**
	 * 回退到上一个界面
	 */
	private void showPreviousView() {
		// Drops the current screen; if one remains it is redisplayed without pushing again.
		popViewFromStack();

		if (viewStack.size() > 0) {
			updateContent(viewStack.peek());
		} else {
			// Only when not opened from the button is the floating controller shown again at
			// 300,300 before closing.
			if (!openedFromButton) {
				// 当关闭时，重新弹出右下角的按钮
				ABCSdkManager.getInstance().showDragonController(this, 300,
						300);
			}
			// Calls the superclass directly, because this class's onBackPressed would come back
			// here with an empty stack and loop.
			super.onBackPressed();
		}
	}

	/**
	 * Must run after setContentView: looks up each widget by resource name, registers this
	 * activity as their click listener, then shows the screen chosen by viewId.
	 */
	public void initViews() {
		webviewContent = (LinearLayout) findViewById(ResUtil.getId(
				getBaseContext(), "abc_webview_content"));
		titleBar = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"abc_title_bar"));
		bottomBar = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"abc_bottom_bar"));
		titleDesc = (TextView) findViewById(ResUtil.getId(getBaseContext(),
				"abc_title_desc"));
		titleStepsBar = (LinearLayout) findViewById(ResUtil.getId(
				getBaseContext(), "abc_title_steps"));
		step1Button = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"abc_step1"));
		step2Button = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"abc_step2"));
		accountTitleShadow = (LinearLayout) findViewById(ResUtil.getId(
				getBaseContext(), "abc_account_title_shadow"));
		menuItems = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"abc_menu_items"));
		menuAccountButton = (Button) findViewById(ResUtil.getId(
				getBaseContext(), "abc_menu_acct"));
		menuAccountButton.setOnClickListener(this);
		menuServiceButton = (Button) findViewById(ResUtil.getId(
				getBaseContext(), "abc_menu_serv"));
		menuServiceButton.setOnClickListener(this);
		backImage = (ImageView) findViewById(ResUtil.getId(getBaseContext(),
				"abc_back"));
		backImage.setOnClickListener(this);
		bottomBackImage = (ImageView) findViewById(ResUtil.getId(
				getBaseContext(), "abc_bottom_back"));
		bottomBackImage.setOnClickListener(this);
		titleCloseImage = (ImageView) findViewById(ResUtil.getId(
				getBaseContext(), "abc_title_close"));
		// Starts hidden; showTitileCloseButton swaps it with the back image.
		titleCloseImage.setVisibility(View.GONE);
		titleCloseImage.setOnClickListener(this);
		bottomCloseImage = (ImageView) findViewById(ResUtil.getId(
				getBaseContext(), "abc_bottom_close"));
		bottomCloseImage.setOnClickListener(this);
		menuDealContainer = (LinearLayout) findViewById(ResUtil.getId(
				getBaseContext(), "abc_menu_deal"));
		lastMonthButton = (Button) findViewById(ResUtil.getId(
				getBaseContext(), "abc_menu_deal_lastmonth"));
		lastMonthButton.setOnClickListener(this);
		currentMonthButton = (Button) findViewById(ResUtil.getId(
				getBaseContext(), "abc_menu_deal_currentmonth"));
		currentMonthButton.setOnClickListener(this);

		contentScroll = (ScrollView) findViewById(ResUtil.getId(
				getBaseContext(), "abc_m_content"));

		showView(viewId);
	}

	/**
	 * 显示指定的界面
	 * 
	 * @param viewId
	 *            ViewId enum中的值
	 */
	public void showView(int viewId) {
		// Records the id first so later back and close handling see it. Most branches clear the
		// stack so the new screen is its only entry. NET_ACCOUNT_MANAGEMENT pushes on top so back
		// returns to the previous screen, and an id matching no branch pushes nothing.
		this.viewId = viewId;

		if (ViewId.MODIFY_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			// The modify screen is pre-filled with the last stored account's name and password.
			AccountInfo account = AccountProvider
					.getLastAccount(ServerCenterActivity.this);
			pushViewToStack(new ModifyAccountView(
					ServerCenterActivity.this, account.accountName,
					account.password));
		} else if (ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new AccountManagementView(
					ServerCenterActivity.this));
		} else if (ViewId.NET_ACCOUNT_MANAGEMENT_VIEW_ID.getValue() == viewId) {
			pushViewToStack(new AccountManagementView(
					ServerCenterActivity.this));
		} else if (ViewId.CUSTOMER_SERVICES_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			// A trimmed auth tag starting with "http" opens it as a web page; any other value,
			// e.g. "  abc " trimmed to "abc", falls back to the native customer service screen.
			String url = SdkBaseInfo.getAuthTag(getBaseContext()).trim();
			if (null != url && !url.equals("") && url.startsWith("http")) {
				pushViewToStack(new BBSView(ServerCenterActivity.this,
						SdkBaseInfo.getAuthTag(ServerCenterActivity.this),
						viewId));
			} else {
				pushViewToStack(new CustomerServicesView(
						ServerCenterActivity.this));
			}

		} else if (ViewId.BIND_PHONE_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			// Account management goes under the bind-phone screen so popping the bind screen lands
			// there.
			pushViewToStack(new AccountManagementView(
					ServerCenterActivity.this));
			// When opened for binding, the session nickname is treated as the phone number and
			// passed to BindPhoneView if non-empty.
			if (openedForBindPhone) {
				// 判断SessionPrefs中是否有手机号
				String phone = SessionPrefs.getNickname(getBaseContext())
						.trim();
				if (null == phone || "".equals(phone)) {
					pushViewToStack(new BindPhoneView(
							ServerCenterActivity.this));
				} else {
					pushViewToStack(new BindPhoneView(
							ServerCenterActivity.this, phone));
				}
			} else {
				pushViewToStack(new BindPhoneView(
						ServerCenterActivity.this));
			}
		} else if (ViewId.BBS_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getDanjiBbs(ServerCenterActivity.this),
					viewId));
		} else if (ViewId.MESSAGE_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getMessageUrl(ServerCenterActivity.this),
					viewId));
		} else if (ViewId.WEIXIN_STORE_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getWxStoreUrl(ServerCenterActivity.this),
					viewId));
		} else if (ViewId.NEW_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getNewUrl(ServerCenterActivity.this),
					viewId));
		}
		else if (ViewId.USER_CENTRY_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getUserCenterUrl(ServerCenterActivity.this),
					viewId));
		}
		else if (ViewId.GAME_ZONE_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getGameZoneUrl(ServerCenterActivity.this),
					viewId));
		}
		else if (ViewId.SERVICE_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getAuthTag(ServerCenterActivity.this),
					viewId));
		} else if (ViewId.WINXIN_VIEW_ID.getValue() == viewId) {
			// Leaves the stack and display untouched; only viewId changes.
			return;
		} else if (ViewId.DEAL_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			// 0 is used for the current-month record list and 1 for last month, matching the deal
			// buttons mapped in onClick.
			pushViewToStack(new PayDealView(ServerCenterActivity.this,
					0));

		} else if (ViewId.DEALLAST_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new PayDealView(ServerCenterActivity.this,
					1));
		}  else if (ViewId.WEIXIN_KEIFU_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,
					SdkBaseInfo.getWxQrCodeUrl(ServerCenterActivity.this),
					viewId));
		}  else if(ViewId.QRCODE_LOGIN_COMFIRM_VIEW_ID.getValue() == viewId){
			viewStack.clear();
			// Receives the scan result read in onCreate, which is null if the intent had no such
			// extra.
			pushViewToStack(new QrCodeLoginconfirmView(ServerCenterActivity.this,qrcodeScanResult));
		} else if (ViewId.REALNAME_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,SdkBaseInfo.getRealnameUrl(ServerCenterActivity.this),viewId));
		} else if (ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == viewId) {
			viewStack.clear();
			pushViewToStack(new BBSView(ServerCenterActivity.this,SdkBaseInfo.getChargeRealnameUrl(ServerCenterActivity.this),viewId));
		}
	}

	public void highlightTitleShadow(boolean flag) {
		accountTitleShadow.setBackgroundColor(0xFFF5F4ED);
	}

	@Override
	public void cancelWaitingDialog() {
		// Dismisses only a dialog still showing, but always drops the reference so the next
		// showWaitingDialog builds a new one.
		if (null != waitingDialog && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		waitingDialog = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The result is forwarded only while a web screen is on top, since only BBSView consumes
		 // it here.
		 if (298801 == requestCode) {
			if (viewStack.peek() instanceof BBSView) {
			BBSView bbs = (BBSView) viewStack.peek();
			bbs.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Locks on the activity, the same monitor as the synchronized pushViewToStack. Cases are
		// checked in this order: bind-phone screen, web screen, pay record screen, then a plain
		// pop.
		synchronized (this){
		if (viewStack.size() > 0) {
			if (viewStack.peek() instanceof BindPhoneView && openedForBindPhone) {
				// 从绑定手机号界面返回，通过回调返回绑定结果
				String sessionKey = SessionPrefs.getSessionKey(getBaseContext());
				String userName = SessionPrefs.getToken(
						getBaseContext()).trim();
				String phoneNumber = SessionPrefs.getNickname(getBaseContext())
						.trim();
				if (null == bindPhoneCallback) {
					return;
				}

				if (null == phoneNumber || "".equals(phoneNumber)) {
					bindPhoneCallback
							.callback(-1, sessionKey, userName, "");
				} else {
					bindPhoneCallback.callback(-2, sessionKey, userName,
							phoneNumber);
				}
				// Closes the whole activity rather than popping, so the account screen pushed
				// underneath is not shown.
				finish();
				return;
			} else if (viewStack.peek() instanceof BBSView) {
				BBSView bbsView = (BBSView) viewStack.peek();
				try {
					// Web history is consumed first; the close logic below runs only when the page
					// cannot go back.
					if (bbsView.webView != null && bbsView.webView.canGoBack()) {
						bbsView.webView.goBack();
					} else {
						if (ViewId.BBS_VIEW_ID.getValue() == viewId) {
							// 当关闭时，重新弹出右下角的按钮
							ABCSdkManager.getInstance()
									.showDragonController(this, 300, 300);
							finish();
						} else if (ViewId.REALNAME_VIEW_ID.getValue() == viewId || 
								ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == viewId) {
							// Real-name screens report a failed result once, clear the static
							// callback so it is not reused, then close.
							if (resultCallback != null) {
								resultCallback.onResult(false, null);
								resultCallback = null;
								finish();
							}
						} else {
							// Other web screens hide and empty the web container before popping;
							// if the web screen was the only entry, showPreviousView then closes
							// the activity.
							webviewContent.setVisibility(View.GONE);
							webviewContent.removeAllViews();
							contentScroll.setVisibility(View.VISIBLE);
							showPreviousView();
						}
					}
				} catch (Exception e) {
					// Any failure while inspecting the web view falls back to a plain pop.
					e.printStackTrace();
					showPreviousView();
				}
				return;

			} else if (viewStack.peek() instanceof PayDealView) {
				// 如果是充值记录,则返回到管理界面
				viewStack.clear();
				// Pay record screens are replaced by account management instead of popped, so back
				// never leaves the activity from there.
				pushViewToStack(new AccountManagementView(
						ServerCenterActivity.this));
				return;
			}
		}
		showPreviousView();
		}
	}

	@Override
	public void onClick(View v) {
		// Local resource id of the clicked widget; it shadows the field, which is read as
		// this.viewId below.
		int viewId = v.getId();
		
		// The soft keyboard is hidden before any button action.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		ViewId vId = null;
		// Ids are resolved by resource name on each click; both back images go through
		// onBackPressed so they obey the same rules as the hardware key.
		if (viewId == ResUtil.getId(getBaseContext(), "abc_back")
				|| viewId == ResUtil.getId(getBaseContext(), "abc_bottom_back")) {
			onBackPressed();
			return;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_menu_acct")) {
			vId = ViewId.ACCOUNT_MANAGEMENT_VIEW_ID;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_menu_serv")) {
			vId = ViewId.CUSTOMER_SERVICES_VIEW_ID;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_menu_deal_currentmonth")) {
			vId = ViewId.DEAL_VIEW_ID;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_menu_deal_lastmonth")) {
			vId = ViewId.DEALLAST_VIEW_ID;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_title_close")) {
			// 实名认证界面关闭时回调失败结果，其他网页界面回退到上一个界面
			try {
				// Unlike back, title close skips web history: real-name screens with a pending
				// callback report failure and close, any other web screen pops directly.
				if (viewStack.peek() instanceof BBSView) {
					if (resultCallback != null &&
							(ViewId.REALNAME_VIEW_ID.getValue() == this.viewId ||
							ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == this.viewId)) {
						ABCSdkManager.getInstance().showDragonController(this, 300, 300);
						resultCallback.onResult(false, null);
						resultCallback = null;
						finish();
					} else {
						showPreviousView();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else if (viewId == ResUtil.getId(getBaseContext(), "abc_bottom_close")) {
			try {
				if (viewStack.peek() instanceof BBSView) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else {
			return;
		}
		// Only the menu and deal buttons reach this point, each having set vId.
		showView(vId.getValue());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(ResUtil.getLayoutId(getBaseContext(),
				"abc_xinrong_management_center_activity"));
		if (getIntent() != null) {
			// Extras are read before initViews because it shows the screen for viewId. The static
			// flags are overwritten on every launch, with false when the extra is absent.
			viewId = getIntent().getIntExtra(
					VIEW_ID_EXTRA,
					ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
			openedFromButton = getIntent().getBooleanExtra(OPEN_SOURCE_EXTRA,
					false);
			openedForBindPhone = getIntent().getBooleanExtra(OPEN_FOR_BIND_EXTRA, false);
			qrcodeScanResult = getIntent().getStringExtra(QRCODE_RESULT_EXTRA);
			Logger
					.log("ManagementCenterActivity"
							+ " Opened with viewid="
							+ viewId
							+ " isOpenedFromButton="
							+ openedFromButton
							+ " isOpenedForBindPhone=" + openedForBindPhone);
		}
		this.initViews();
		// Screen adjustments run after the views exist.
		ScreenHelper.adjust(this);
		// 适配全面屏幕展示
		WindowInsetsHelper.applyFitsSystemWindows(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void popViewFromStack() {
		// Popping an empty stack is a no-op.
		if (viewStack.size() > 0)
			viewStack.pop();
	}

	@Override
	public void popViewFromStackWithUpdatedContent() {
		// Routes through onBackPressed so bind-phone, web and pay record special cases still
		// apply.
		onBackPressed();
	}

	@Override
	public synchronized void pushViewToStack(BaseView view) {
		// Push comes before display so the top of the stack always matches what updateContent
		// shows.
		viewStack.push(view);
		updateContent(view);
	}

	@Override
	public void setTitleDesc(int visibility, String titleDesc) {
		this.titleDesc.setVisibility(visibility);
		// A null text leaves the current title unchanged while the visibility is still applied.
		if (titleDesc != null) {
			this.titleDesc.setText(titleDesc);
		}
	}

	@Override
	public void setTitleStep1Content(String titleStep1Text) {
		step1Button.setText(titleStep1Text);
	}

	@Override
	public void setTitleStep2Content(String titleStep2Text) {
		step2Button.setText(titleStep2Text);
	}

	@Override
	public void showBottomBar(boolean isShow) {
		if (isShow) {
			// A layout without a bottom bar leaves visibility unchanged.
			if (null == bottomBar) {
				return;
			}
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			if (null == bottomBar) {
				return;
			}
			bottomBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLogoBar(int visibility) {
	}

	@Override
	public void showMenuDeal(int visibility, int index) {
		menuDealContainer.setVisibility(visibility);
		// Index 1 selects current month and 2 last month; other values change only the container's
		// visibility.
		if (index == 1) {
			lastMonthButton.setSelected(false);
			currentMonthButton.setSelected(true);
		} else if (index == 2) {
			lastMonthButton.setSelected(true);
			currentMonthButton.setSelected(false);
		}
	}

	@Override
	public void showMenuItems(int visibility, int index) {
		this.menuItems.setVisibility(visibility);
		// Index 1 selects the account tab and 2 the service tab; other values change only
		// visibility.
		if (index == 1) {
			this.menuAccountButton.setSelected(true);
			this.menuServiceButton.setSelected(false);
		} else if (index == 2) {
			this.menuAccountButton.setSelected(false);
			this.menuServiceButton.setSelected(true);
		}
	}

	@Override
	public void showTitileCloseButton(boolean visible) {
		// Close and back images are mutually exclusive in the title bar.
		if (true == visible) {
			titleCloseImage.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.GONE);
		} else {
			titleCloseImage.setVisibility(View.GONE);
			backImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showTitleBar(boolean isShow) {
		if (isShow) {
			if (null == titleBar) {
				return;
			}
			titleBar.setVisibility(View.VISIBLE);
		} else {
			if (null == titleBar) {
				return;
			}
			titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void showTitleSteps(int visibility, int index) {
		this.titleStepsBar.setVisibility(visibility);
		// Index 1 highlights step one and 2 step two; other values leave selection as it was.
		if (index == 1) {
			this.step1Button.setSelected(true);
			this.step2Button.setSelected(false);
		} else if (index == 2) {
			this.step1Button.setSelected(false);
			this.step2Button.setSelected(true);
		}
	}

	@Override
	public void showToastMsg(final String msg) {

		// Posted to the UI thread so callers on background threads can show the toast.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(ServerCenterActivity.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	@Override
	public void showWaitingDialog() {
		// Any earlier dialog is dismissed first, so at most one is kept.
		cancelWaitingDialog();
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View view = inflater
				.inflate(
						ResUtil.getLayoutId(getBaseContext(), "abc_waiting_dialog"), null);
		LinearLayout dialogLayout = (LinearLayout) view
				.findViewById(ResUtil.getId(
						getBaseContext(), "abc_waiting_dialog_layout"));
		ImageView spaceshipImage = (ImageView) view.findViewById(ResUtil
				.getId(getBaseContext(), "abc_waiting_img"));
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				ResUtil.getAnimId(getBaseContext(), "abc_waiting_anim"));
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		waitingDialog = new Dialog(
				this,
				ResUtil.getStyleId(getBaseContext(), "abc_waiting_dialog"));
		// Outside touches cannot dismiss it, but the back key can; cancelling toasts a message and
		// reactivates the top screen via setActive(true).
		waitingDialog.setCanceledOnTouchOutside(false);
		// Only the inner layout from the inflated view becomes the dialog content.
		waitingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (viewStack.size() > 0) {
					showToastMsg(ResourceHelper.getString(
							getBaseContext(), ResUtil.getStringId(getBaseContext(),
									"abc_operate_cancelled")));
					BaseView view = viewStack.peek();
					view.setActive(true);
				}
			}
		});
		waitingDialog.show();
	}

	/**
	 * Exactly one container is visible afterwards: web screens go to webviewContent, all others to
	 * contentScroll.
	 */
	public void updateContent(View view) {
		if (view instanceof BBSView) {
			// The web container holds only the web view shown: the one shown already stays in
			// place, another replaces it.
			if (webviewContent.getChildAt(0) != view) {
				webviewContent.removeAllViews();
				LinearLayout.LayoutParams webViewFrameParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				webviewContent.addView((BBSView) view,
						webViewFrameParams);
			}
			webviewContent.setVisibility(View.VISIBLE);
			// Emptying the scroll view detaches the previous native screen while a web screen is
			// shown.
			contentScroll.removeAllViews();
			contentScroll.setVisibility(View.GONE);
		} else {
			contentScroll.setVisibility(View.VISIBLE);
			webviewContent.setVisibility(View.GONE);
			// Removing first is needed since a ScrollView accepts only one direct child and a view
			// cannot be added to two parents.
			contentScroll.removeAllViews();
			contentScroll.addView(view, contentLayoutParams);
		}
	}
}
