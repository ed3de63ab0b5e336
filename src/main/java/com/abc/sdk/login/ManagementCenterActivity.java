/*
 * Hosts a stack of account-centre pages in one full-screen activity and routes the back key, the
 * title and bottom close icons, and the menu buttons between them. Intent extras choose the first
 * page, and showView builds the page for an id, usually clearing the stack first. pushViewToStack
 * then hands the page to updateContent, which puts web pages in one container and every other page
 * in a scroll view. The pages drive the title bar, menus and waiting dialog through the
 * BaseActivity methods overridden here. Static fields carry the opening mode and the real-name and
 * bind-phone callbacks between static starters, instances and the back logic.
 */
package com.abc.sdk.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.RealNameManager;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.views.AccountManagementView;
import com.abc.sdk.login.views.BBSView;
import com.abc.sdk.login.views.BindPhoneView;
import com.abc.sdk.login.views.CustomerServicesView;
import com.abc.sdk.login.views.ModifyAccountView;
import com.abc.sdk.login.views.PayDealView;
import com.abc.sdk.login.views.QrCodeLoginconfirmView;
import com.abc.sdk.login.views.TermsView;
import com.abc.sdk.login.views.UserCenterView;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.utils.ResUtil;

import java.util.Stack;

/**
 * Listens for clicks on the title, bottom and menu controls wired in initViews; the top of
 * viewStack is always the page on screen.
 */
public class ManagementCenterActivity
extends BaseActivity
implements View.OnClickListener {
    private Button menuAccountButton;
    ImageView backImage;
    private Button lastMonthButton;
    ImageView bottomBackImage;
    ImageView titleCloseImage;
    ImageView bottomCloseImage;
    private Button step1Button;
    LinearLayout titleStepsBar;
    private Button step2Button;
    private LinearLayout bottomBar;
    private LinearLayout titleBar;
    private LinearLayout menuItems;
    private LinearLayout menuDealContainer;
    private LinearLayout webviewContent;
    private ScrollView contentScroll;
    private LinearLayout accountTitleShadow;
    /**
     * The intent extra keys, written by start and startForBindPhone and read once in onCreate.
     */
    public static final String VIEW_ID_EXTRA = "mc_view_id";
    public static final String OPEN_SOURCE_EXTRA = "mc_open_source";
    public static final String OPEN_FOR_BIND_EXTRA = "mc_open_for_bind";
    public static final String QRCODE_RESULT_EXTRA = "qrcode_scan_result";
    /**
     * Static, so it outlives any instance. It is set by other code and consumed at most once: back
     * or the title close on a real-name page calls onResult(false, null) and then nulls it.
     */
    public static RealNameManager.RealNameCallback resultCallback = null;
    /**
     * The top entry is the page shown. Most showView branches clear the stack before pushing, so
     * back from them empties it and finishes; NET_ACCOUNT_MANAGEMENT and BIND_PHONE leave an
     * earlier page below.
     */
    private Stack<BaseView> viewStack = new Stack();
    private TextView titleDesc;
    private Button menuServiceButton;
    private Button currentMonthButton;
    /**
     * The id of the last page requested through showView. The back and close logic reads it to
     * tell forum, real-name and red-paper web pages apart.
     */
    private int viewId = ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue();
    private Dialog waitingDialog = null;
    /**
     * Static flags shared by all instances; each onCreate overwrites them from its intent,
     * defaulting to false.
     */
    public static boolean openedFromButton = false;
    public static boolean openedForBindPhone = false;
    public static IBindPhoneCallback bindPhoneCallback;
    /**
     * Replaced in onCreate by getStringExtra, which yields null when the extra is absent; handed
     * to the QR confirm page.
     */
    public String qrcodeScanResult = "";
    /**
     * -1 is MATCH_PARENT for both width and height; the same params object is reused for every
     * page placed in the scroll view.
     */
    private FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-1, -1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The soft keyboard stays hidden when the window opens.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(ResUtil.getLayoutId(this.getBaseContext(), "abc_management_center_activity"));
        // The extras must be read before initViews, because initViews ends by calling showView
        // with this.viewId.
        if (this.getIntent() != null) {
            this.viewId = this.getIntent().getIntExtra(VIEW_ID_EXTRA, ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
            ManagementCenterActivity.openedFromButton = this.getIntent().getBooleanExtra(OPEN_SOURCE_EXTRA, false);
            ManagementCenterActivity.openedForBindPhone = this.getIntent().getBooleanExtra(OPEN_FOR_BIND_EXTRA, false);
            this.qrcodeScanResult = this.getIntent().getStringExtra(QRCODE_RESULT_EXTRA);
            Logger.log("ManagementCenterActivity Opened with viewid=" + this.viewId + " isOpenedFromButton=" + ManagementCenterActivity.openedFromButton + " isOpenedForBindPhone=" + ManagementCenterActivity.openedForBindPhone);
        }
        // Looks up the views, wires the listeners and shows the first page.
        this.initViews();
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        // On API 28+ short edges mode lets content extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this.getWindow().setAttributes(wmlp);
        // Stable, full-screen layout flags let the content draw beneath the status bar area.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Opens on the account management page with openedFromButton set. When the stack later
     * empties, showPreviousView therefore skips showDragonController.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ManagementCenterActivity.class);
        // Needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIEW_ID_EXTRA, ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
        intent.putExtra(OPEN_SOURCE_EXTRA, true);
        context.startActivity(intent);
    }

    /**
     * The callback is stored statically before the activity starts, so onBackPressed can report to
     * it from the new instance.
     */
    public static void startForBindPhone(Context context, IBindPhoneCallback bindCallback) {
        Intent intent = new Intent(context, ManagementCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIEW_ID_EXTRA, ViewId.BIND_PHONE_VIEW_ID.getValue());
        intent.putExtra(OPEN_FOR_BIND_EXTRA, true);
        ManagementCenterActivity.bindPhoneCallback = bindCallback;
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser result is forwarded only when a BBSView is on top; other request codes
        // are ignored.
        if (BBSView.FILE_CHOOSER_REQUEST_CODE == requestCode && this.viewStack.peek() instanceof BBSView) {
            ((BBSView)this.viewStack.peek()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every id is resolved by resource name through ResUtil. The title close icon starts hidden
     * until a page calls showTitileCloseButton(true).
     */
    public void initViews() {
        this.webviewContent = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_webview_content"));
        this.titleBar = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_title_bar"));
        this.bottomBar = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_bottom_bar"));
        this.titleDesc = (TextView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_title_desc"));
        this.titleStepsBar = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_title_steps"));
        this.step1Button = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_step1"));
        this.step2Button = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_step2"));
        this.accountTitleShadow = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_account_title_shadow"));
        this.menuItems = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_items"));
        this.menuAccountButton = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_acct"));
        this.menuAccountButton.setOnClickListener(this);
        this.menuServiceButton = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_serv"));
        this.menuServiceButton.setOnClickListener(this);
        this.backImage = (ImageView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_back"));
        this.backImage.setOnClickListener(this);
        this.bottomBackImage = (ImageView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_bottom_back"));
        this.bottomBackImage.setOnClickListener(this);
        this.titleCloseImage = (ImageView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_title_close"));
        this.titleCloseImage.setVisibility(View.GONE);
        this.titleCloseImage.setOnClickListener(this);
        this.bottomCloseImage = (ImageView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_bottom_close"));
        this.bottomCloseImage.setOnClickListener(this);
        this.menuDealContainer = (LinearLayout)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_deal"));
        this.lastMonthButton = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_deal_lastmonth"));
        this.lastMonthButton.setOnClickListener(this);
        this.currentMonthButton = (Button)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_menu_deal_currentmonth"));
        this.currentMonthButton.setOnClickListener(this);
        this.contentScroll = (ScrollView)this.findViewById(ResUtil.getId(this.getBaseContext(), "abc_m_content"));
        this.showView(this.viewId);
    }

    /**
     * this.viewId is assigned before any branch, so even an id that returns early, such as WINXIN
     * or an unknown value, changes what the back logic sees while the shown page stays the same.
     */
    public void showView(int viewId) {
        BaseView baseView;
        this.viewId = viewId;
        if (ViewId.MODIFY_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            // Prefills the modify page with the name and password of the last saved account.
            AccountInfo account = AccountProvider.getLastAccount(this);
            baseView = new ModifyAccountView(this, account.accountName, account.password);
        } else if (ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new UserCenterView(this);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.NET_ACCOUNT_MANAGEMENT_VIEW_ID.getValue() == viewId) {
            baseView = new AccountManagementView(this);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.CUSTOMER_SERVICES_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            String customerServiceGateUrl = SdkBaseInfo.getAuthTag(this.getBaseContext()).trim();
            if (customerServiceGateUrl == null || customerServiceGateUrl.equals("") || !customerServiceGateUrl.startsWith("http")) {
                baseView = new CustomerServicesView(this);
                this.pushViewToStack(baseView);
                return;
            } else {
                baseView = new BBSView(this, SdkBaseInfo.getAuthTag(this), viewId);
            }
        } else if (ViewId.BIND_PHONE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            // The account management page goes underneath, so backing out of a BindPhoneView
            // opened this way returns to it.
            this.pushViewToStack(new AccountManagementView(this));
            if (ManagementCenterActivity.openedForBindPhone) {
                // When opened for binding and a session nickname exists, the bind page receives
                // it; otherwise it is built without a user.
                String user = SessionPrefs.getNickname(this.getBaseContext()).trim();
                if (user != null && !"".equals(user)) {
                    this.pushViewToStack(new BindPhoneView(this, user));
                    return;
                }
                baseView = new BindPhoneView(this);
                this.pushViewToStack(baseView);
                return;
            }
            baseView = new BindPhoneView(this);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.BBS_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getDanjiBbs(this), viewId);
        } else if (ViewId.MESSAGE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getMessageUrl(this), viewId);
        } else if (ViewId.WEIXIN_STORE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getWxStoreUrl(this), viewId);
        } else if (ViewId.NEW_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getNewUrl(this), viewId);
        } else if (ViewId.USER_CENTRY_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getUserCenterUrl(this), viewId);
        } else if (ViewId.GAME_ZONE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getGameZoneUrl(this), viewId);
        } else if (ViewId.SERVICE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getAuthTag(this), viewId);
        } else if (ViewId.WINXIN_VIEW_ID.getValue() == viewId) {
            // Returns without touching the stack or the content.
            return;
        } else if (ViewId.DEAL_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            // 0 selects the current month and 1 the last month, matching the DEAL and DEALLAST
            // menu buttons in onClick.
            baseView = new PayDealView(this, 0);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.DEALLAST_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new PayDealView(this, 1);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.WEIXIN_KEIFU_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getWxQrCodeUrl(this), viewId);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.QRCODE_LOGIN_COMFIRM_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new QrCodeLoginconfirmView(this, this.qrcodeScanResult);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.REALNAME_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getRealnameUrl(this), viewId);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getChargeRealnameUrl(this), viewId);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.USER_PROTOCOL_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new TermsView(this);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.PRIVATE_PROTOCOL_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new TermsView(this, TermsView.TermsUrlType.USR_PRIVATE_URL);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.CHILD_RULE_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new TermsView(this, TermsView.TermsUrlType.CHILD_RULE_URL);
            this.pushViewToStack(baseView);
            return;
        } else if (ViewId.RED_PAPER_VIEW_ID.getValue() == viewId) {
            this.viewStack.clear();
            baseView = new BBSView(this, SdkBaseInfo.getRedpaperUrl(this), viewId);
            this.pushViewToStack(baseView);
            return;
        } else {
            return;
        }
        // Reached only by the branches that did not push and return themselves: the modify page
        // and the web pages built above.
        this.pushViewToStack(baseView);
    }

    public void highlightTitleShadow(boolean highlight) {
        this.accountTitleShadow.setBackgroundColor(-658195);
    }

    @Override
    public void cancelWaitingDialog() {
        if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }
        this.waitingDialog = null;
    }

    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed  11");
        // Shares the instance monitor with the synchronized pushViewToStack, so a push cannot
        // interleave with a back step.
        synchronized (this) {
            // With an empty stack the pop does nothing and showPreviousView falls through to the
            // default back, which finishes the activity.
            if (this.viewStack.size() <= 0) {
                this.showPreviousView();
                return;
            }
            Logger.log("onBackPressed  22");
            // With a pending real-name callback on a real-name page, the MUST switch blocks closing
            // with a dialog; otherwise the callback gets false once and is cleared before
            // finishing. A real-name page without one pops. Any other web view goes on to the web
            // branch below (history, forum).
            if (this.viewStack.peek() instanceof BBSView) {
                Logger.log("onBackPressed  33");
                boolean realNamePage = ViewId.REALNAME_VIEW_ID.getValue() == this.viewId || ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == this.viewId;
                if (ManagementCenterActivity.resultCallback != null && realNamePage) {
                    Logger.log("onBackPressed  44");
                    RealNameSwitch obj = new RealNameSwitch();
                    obj.load(this);
                    if (RealNameSwitch.RealNameType.MUST == obj.getRealNameType()) {
                        Logger.log("onBackPressed  55");
                        this.showRealNameLimitDialog();
                        return;
                    }
                    ABCSdkManager.getInstance().showDragonController(this, 300, 300);
                    ManagementCenterActivity.resultCallback.onResult(false, null);
                    ManagementCenterActivity.resultCallback = null;
                    this.finish();
                    return;
                }
                if (realNamePage) {
                    this.showPreviousView();
                    return;
                }
            }
            Logger.log("onBackPressed  66");
            // Reports a cancelled bind only when the activity was opened for binding. The code is
            // -2 with the nickname when one is saved, or -1 with an empty name, and then the
            // activity finishes. With no callback registered the key does nothing and the page
            // stays.
            if (this.viewStack.peek() instanceof BindPhoneView && ManagementCenterActivity.openedForBindPhone) {
                String sessionKey = SessionPrefs.getSessionKey(this.getBaseContext());
                String threeID = SessionPrefs.getToken(this.getBaseContext()).trim();
                String user = SessionPrefs.getNickname(this.getBaseContext()).trim();
                if (ManagementCenterActivity.bindPhoneCallback == null) {
                    return;
                }
                if (user != null && !"".equals(user)) {
                    ManagementCenterActivity.bindPhoneCallback.callback(-2, sessionKey, threeID, user);
                } else {
                    ManagementCenterActivity.bindPhoneCallback.callback(-1, sessionKey, threeID, "");
                }
                this.finish();
                return;
            }
            if (this.viewStack.peek() instanceof BBSView) {
                try {
                    BBSView webView = (BBSView)this.viewStack.peek();
                    // Web history is unwound first, one page per back press, before the page
                    // itself is left.
                    if (webView.webView != null && webView.webView.canGoBack()) {
                        webView.webView.goBack();
                        return;
                    }
                    // The forum page finishes the whole activity instead of popping.
                    if (ViewId.BBS_VIEW_ID.getValue() == this.viewId) {
                        ABCSdkManager.getInstance().showDragonController(this, 300, 300);
                        this.finish();
                        return;
                    }
                    if (ViewId.REALNAME_VIEW_ID.getValue() == this.viewId || ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == this.viewId) {
                        if (ManagementCenterActivity.resultCallback != null) {
                            ManagementCenterActivity.resultCallback.onResult(false, null);
                            ManagementCenterActivity.resultCallback = null;
                            this.finish();
                        }
                        return;
                    }
                    // Leaving a web page empties its container and restores the scroll view before
                    // the page below is shown.
                    this.webviewContent.setVisibility(View.GONE);
                    this.webviewContent.removeAllViews();
                    this.contentScroll.setVisibility(View.VISIBLE);
                    this.showPreviousView();
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    this.showPreviousView();
                    return;
                }
            }
            // Back from a transaction list returns to a fresh account management page as the only
            // entry, rather than to whatever page was below.
            if (this.viewStack.peek() instanceof PayDealView) {
                this.viewStack.clear();
                this.pushViewToStack(new AccountManagementView(this));
                return;
            }
            this.showPreviousView();
            return;
        }
    }

    /**
     * Pops the top and shows the new top. Example: after start(), the stack holds
     * [UserCenterView]; back pops it to empty, and because openedFromButton is true no
     * showDragonController call is made before the default back finishes the activity.
     */
    private void showPreviousView() {
        this.popViewFromStack();
        if (this.viewStack.size() > 0) {
            this.updateContent(this.viewStack.peek());
        } else {
            if (!ManagementCenterActivity.openedFromButton) {
                ABCSdkManager.getInstance().showDragonController(this, 300, 300);
            }
            super.onBackPressed();
        }
    }

    /**
     * Blocks closing while real-name verification is mandatory. The message comes from a string
     * resource, and the single button only dismisses, leaving the page open.
     */
    private void showRealNameLimitDialog() {
        String descString = ResourceHelper.getString(this, ResUtil.getStringId(this, "abc_real_name_webview_close_limit"));
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle("\u6e29\u99a8\u63d0\u793a").setMessage(descString).setPositiveButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        // The soft keyboard is hidden before any action, so it does not linger over the next page.
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        // Ids are compared against resource ids looked up by name on each click, since they are
        // not compile-time constants.
        if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_back") || buttonId == ResUtil.getId(this.getBaseContext(), "abc_bottom_back")) {
            this.onBackPressed();
        } else if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_menu_acct")) {
            this.showView(ViewId.ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
        } else if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_menu_serv")) {
            this.showView(ViewId.CUSTOMER_SERVICES_VIEW_ID.getValue());
        } else if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_menu_deal_currentmonth")) {
            this.showView(ViewId.DEAL_VIEW_ID.getValue());
        } else if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_menu_deal_lastmonth")) {
            this.showView(ViewId.DEALLAST_VIEW_ID.getValue());
        } else if (buttonId == ResUtil.getId(this.getBaseContext(), "abc_title_close")) {
            try {
                // Mirrors the real-name handling in onBackPressed: mandatory mode shows the limit
                // dialog, otherwise the callback gets false once and the activity finishes. Any
                // other web page is popped, and a non-web page on top ignores the icon.
                if (this.viewStack.peek() instanceof BBSView) {
                    if (ManagementCenterActivity.resultCallback != null && (ViewId.REALNAME_VIEW_ID.getValue() == this.viewId || ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == this.viewId)) {
                        RealNameSwitch obj = new RealNameSwitch();
                        obj.load(this);
                        if (RealNameSwitch.RealNameType.MUST == obj.getRealNameType()) {
                            this.showRealNameLimitDialog();
                            return;
                        }
                        ABCSdkManager.getInstance().showDragonController(this, 300, 300);
                        ManagementCenterActivity.resultCallback.onResult(false, null);
                        ManagementCenterActivity.resultCallback = null;
                        this.finish();
                        return;
                    }
                    this.showPreviousView();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
             return;
            }
        } else if(buttonId == ResUtil.getId(this.getBaseContext(), "abc_bottom_close")){
            try {
                // The bottom close icon acts only on the red-paper web page, where it finishes the
                // activity; on other pages it does nothing.
                if (this.viewStack.peek() instanceof BBSView && ViewId.RED_PAPER_VIEW_ID.getValue() == this.viewId) {
                    this.finish();
                    return;
                }
            }
            catch (Exception e) {
               e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void popViewFromStack() {
        // The size check keeps pop from throwing on an empty stack.
        if (this.viewStack.size() > 0) {
            this.viewStack.pop();
        }
    }

    @Override
    public void popViewFromStackWithUpdatedContent() {
        // Runs the full back logic instead of a bare pop, so web history, callbacks and the finish
        // rules all apply.
        this.onBackPressed();
    }

    @Override
    public synchronized void pushViewToStack(BaseView view) {
        // Push and display happen together, which keeps the screen in step with the top of the
        // stack.
        this.viewStack.push(view);
        this.updateContent(view);
    }

    @Override
    public void setTitleDesc(int visibility, String desc) {
        this.titleDesc.setVisibility(visibility);
        // A null desc changes only the visibility and keeps the current text.
        if (desc != null) {
            this.titleDesc.setText(desc);
        }
    }

    @Override
    public void setTitleStep1Content(String text) {
        this.step1Button.setText(text);
    }

    @Override
    public void setTitleStep2Content(String text) {
        this.step2Button.setText(text);
    }

    @Override
    public void showBottomBar(boolean show) {
        // A missing bar is tolerated by returning without change.
        if (show) {
            if (this.bottomBar == null) {
                return;
            }
            this.bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (this.bottomBar == null) {
                return;
            }
            this.bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLogoBar(int visibility) {
    }

    @Override
    public void showMenuDeal(int visibility, int selectedItem) {
        this.menuDealContainer.setVisibility(visibility);
        // 1 selects the current-month button and 2 the last-month one; any other value changes
        // only the container visibility.
        if (selectedItem == 1) {
            this.lastMonthButton.setSelected(false);
            this.currentMonthButton.setSelected(true);
        } else if (selectedItem == 2) {
            this.lastMonthButton.setSelected(true);
            this.currentMonthButton.setSelected(false);
        }
    }

    @Override
    public void showMenuItems(int visibility, int selectedItem) {
        this.menuItems.setVisibility(visibility);
        // 1 selects the account button and 2 the service button; other values leave the selection
        // as it is.
        if (selectedItem == 1) {
            this.menuAccountButton.setSelected(true);
            this.menuServiceButton.setSelected(false);
        } else if (selectedItem == 2) {
            this.menuAccountButton.setSelected(false);
            this.menuServiceButton.setSelected(true);
        }
    }

    @Override
    public void showTitileCloseButton(boolean isVisible) {
        // The close icon and the back arrow never show together; one replaces the other in the
        // title.
        if (true == isVisible) {
            this.titleCloseImage.setVisibility(View.VISIBLE);
            this.backImage.setVisibility(View.GONE);
        } else {
            this.titleCloseImage.setVisibility(View.GONE);
            this.backImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTitleBar(boolean show) {
        // A missing title bar is tolerated by returning without change.
        if (show) {
            if (this.titleBar == null) {
                return;
            }
            this.titleBar.setVisibility(View.VISIBLE);
        } else {
            if (this.titleBar == null) {
                return;
            }
            this.titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTitleSteps(int visibility, int selectedItem) {
        this.titleStepsBar.setVisibility(visibility);
        // 1 highlights step one and 2 highlights step two; other values keep the current
        // selection.
        if (selectedItem == 1) {
            this.step1Button.setSelected(true);
            this.step2Button.setSelected(false);
        } else if (selectedItem == 2) {
            this.step1Button.setSelected(false);
            this.step2Button.setSelected(true);
        }
    }

    @Override
    public void showToastMsg(final String msg) {
        // Posted to the UI thread so callers on background threads can use it; duration 1 is
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ManagementCenterActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void showWaitingDialog() {
        // Any earlier dialog is dismissed first, so only one waiting dialog is ever referenced.
        this.cancelWaitingDialog();
        View contentView = LayoutInflater.from(this.getBaseContext()).inflate(ResUtil.getLayoutId(this.getBaseContext(), "abc_waiting_dialog"), null);
        // Only the inner layout of the inflated view becomes the dialog content; the spinner
        // animation starts before the dialog is shown.
        LinearLayout dialogLayout = (LinearLayout)contentView.findViewById(ResUtil.getId(this.getBaseContext(), "abc_waiting_dialog_layout"));
        ImageView animView = (ImageView)contentView.findViewById(ResUtil.getId(this.getBaseContext(), "abc_waiting_img"));
        Animation waitingAnim = AnimationUtils.loadAnimation(this, ResUtil.getAnimId(this.getBaseContext(), "abc_waiting_anim"));
        animView.startAnimation(waitingAnim);
        this.waitingDialog = new Dialog(this, ResUtil.getStyleId(this.getBaseContext(), "abc_waiting_dialog"));
        // Outside touches cannot dismiss it, but the back key can cancel it, which triggers the
        // listener below.
        this.waitingDialog.setCanceledOnTouchOutside(false);
        this.waitingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(-1, -1));
        this.waitingDialog.setCancelable(true);
        this.waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel, with any page present, a cancelled-operation toast is shown and
                // setActive(true) is called on the top page.
                if (ManagementCenterActivity.this.viewStack.size() > 0) {
                    ManagementCenterActivity.this.showToastMsg(ResourceHelper.getString(ManagementCenterActivity.this.getBaseContext(), ResUtil.getStringId(ManagementCenterActivity.this.getBaseContext(), "abc_operate_cancelled")));
                    BaseView topView = (BaseView)ManagementCenterActivity.this.viewStack.peek();
                    topView.setActive(true);
                }
            }
        });
        this.waitingDialog.show();
    }

    /**
     * A ScrollView accepts only one child, so the old content is removed before the new view is
     * added. Web views go into webviewContent instead, which holds only the web view shown: the
     * one shown already stays in place, another replaces it.
     */
    public void updateContent(View view) {
        if (view instanceof BBSView) {
            if (this.webviewContent.getChildAt(0) != view) {
                this.webviewContent.removeAllViews();
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(-1, -1);
                this.webviewContent.addView(view, rl);
            }
            this.webviewContent.setVisibility(View.VISIBLE);
            this.contentScroll.removeAllViews();
            this.contentScroll.setVisibility(View.GONE);
        } else {
            this.contentScroll.setVisibility(View.VISIBLE);
            // The web container is only hidden here, not emptied, so a later update with the same
            // BBSView still finds it at index 0 and does not add it again.
            this.webviewContent.setVisibility(View.GONE);
            this.contentScroll.removeAllViews();
            this.contentScroll.addView(view, this.contentLayoutParams);
        }
    }

}
