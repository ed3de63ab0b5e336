/*
 * Runs the SDK login screen and the static login entry points around it. startLoginFlow stores the
 * callback, mode flags and calling activity in static fields. It then either shows a quick
 * auto-login dialog over the caller, using the credentials saved for the last login type, or
 * launches this activity. The activity first shows a start view while SdkInitializer runs, then
 * swaps in a title bar and a stack of BaseView pages; the page on top of viewStack is the one
 * updateContent places in the scroll view, and back presses pop it. When a page reports success,
 * notifyLoginSucceeded walks the activation and real-name dialogs, and finishLogin reports code 0
 * to the stored callback.
 */
package com.abc.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.ILoginCallback;
import com.abc.sdk.LoginResult;
import com.abc.sdk.RealNameInfo;
import com.abc.sdk.SdkInitializer;
import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.RealNameManager;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.ContactsInfo;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.TipDialog;
import com.abc.sdk.common.views.WarningDialog;
import com.abc.sdk.login.request.KickAddictionUserReq;
import com.abc.sdk.login.flow.AccountManager;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.views.ActivateDialog;
import com.abc.sdk.login.views.AutoLoginView;
import com.abc.sdk.login.views.FindPasswordView;
import com.abc.sdk.login.views.LoginView;
import com.abc.sdk.login.views.MLoginCommonView;
import com.abc.sdk.login.views.MLoginSafeView;
import com.abc.sdk.login.views.RegisterView;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.pay.common.views.PayNoticeDialog;
import com.realname.sdk.ui.dialog.RealNameDialog;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.addiction.AddictionCallBackInterface;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;
import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Acts as the host that BaseView pages call back into for stack changes, title bar updates, the
 * waiting dialog and toasts. Static state written by startLoginFlow is read by instance methods
 * after the launch intent, so that entry point must run before the activity is created.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from startLoginFlow's third argument. When true, startLoginFlow skips the auto-login
     * attempt, showContent skips SDK init and shows the login pages directly, and quitLogin leaves
     * SdkSettings.isLoggedIn unchanged.
     */
    public static boolean autoLogin;
    /**
     * Intent extra key that carries the themeDialog flag from startLoginFlow to readThemeAndInit.
     */
    private static final String THEME_KEY = "THEME";
    private static final int PERMISSION_REQUEST_CODE = 1000;

    private View loginRootView;
    /**
     * Set to the base context in onCreate and used for every ResUtil resource lookup by name; it
     * is null until then.
     */
    Context context = null;
    private LayoutInflater inflater;

    private LinearLayout titleBar;
    private TextView titleDesc;
    ImageView backImage;
    ImageView titleCloseImage;

    private LinearLayout titleSteps;
    private Button step1Button;
    private Button step2Button;

    private LoginView loginView;


    /**
     * Static so that the static flows (finishLogin, verifyRealNameThenFinish and the addiction
     * callback) can report results after this activity is gone; each startLoginFlow call replaces
     * it. Codes sent here: 0 for success, -1 and -2 for a quit, -3 for a logout.
     */
    private static ILoginCallback loginCallback;
    PackageManager packageManager;

    /**
     * Page history, with the top page being the one shown. pushViewToStack adds pages;
     * onBackPressed, popViewFromStack and switchLogin remove them. Once it is empty, a back press
     * leaves the login.
     */
    private Stack<BaseView> viewStack = new Stack<>();
    /**
     * -1 is MATCH_PARENT, so each page fills the scroll view in both directions.
     */
    private FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    private ScrollView contentScrollView = null;
    /**
     * Holds at most one dialog, because showWaitingDialog cancels any existing one before it
     * creates the next.
     */
    private Dialog waitingDialog = null;

    /**
     * Static copies of startLoginFlow's flags. autoLoginMode is passed to
     * SdkInitializer.startInit, useMultiLogin picks the multi-method pages in showFirstView, and
     * themeDialog is re-read from the intent extra in readThemeAndInit.
     */
    private static boolean autoLoginMode;
    private static boolean useMultiLogin;
    private static boolean themeDialog;

    /**
     * The activity most recently passed to startLoginFlow. The addiction callback,
     * checkRealNameOnStart and finishLogin use it instead of their own argument, so they depend on
     * startLoginFlow having run first.
     */
    private static Activity currentActivity;

    private MLoginSafeView safeLoginView = null;
    private MLoginCommonView commonLoginView = null;

    private PayNoticeDialog payNoticeDialog = null;

    /**
     * Static so that the activation listener can dismiss it and onBackPressed can ignore back
     * presses while it is showing.
     */
    private static ActivateDialog activateDialog;

    // 消息提示文本
    private TextView displayText;

    // 客服热线
    private TextView hotlineText;
    /**
     * Built in initStartView from a string template. It stays empty when neither the contacts info
     * nor the manifest metadata supplies a phone.
     */
    String hotlineNumber = "";
    private TextView qqText;
    /**
     * Filled in initStartView and written to the "wxQRcodeUrl" preference; it is empty when no
     * source provides a URL.
     */
    String wxKefuUrl = "";

    private Button confirmButton;

    // 初始化过程中的进度
    private ImageView rotateImage = null;
    /**
     * Created lazily by getRotateAnimation and reused by every initSdk retry.
     */
    private RotateAnimation rotateAnimation = null;


    /**
     * Registered with AddictionUtil in finishLogin. Its methods run when the addiction statistics
     * task asks for real-name verification, lets play continue, or ends the session.
     */
    public static AddictionCallBackInterface addictionCallback = new AddictionCallBackInterface() {

        @Override
        public void toreal() {
            //实名认证。
            RealNameSwitch rns = new RealNameSwitch();
            // The switch is loaded here only so that the NOT_NEED check below has a type to read.
            rns.load(currentActivity);
            String url = SdkBaseInfo.getChargeRealnameUrl(currentActivity);
            // A blank charge real-name URL means there is nothing to open, so the request is
            // ignored.
            if (url == null || url.trim().equals("")) {
                return;
            }
            if ((RealNameSwitch.RealNameType.NOT_NEED == rns.getRealNameType())) {
                return;
            }
            RealNameManager.getInstance().openRealName(
                    currentActivity, url, new RealNameManager.RealNameCallback() {
                        public void onResult(boolean success,
                                             RealNameInfo realNameInfo) {
                            // Only a successful result, with a registered user listener, updates
                            // both the listener and the age kept by the addiction tracker.
                            if (success && ABCSdkManager.getInstance().userListener != null) {
                                ABCSdkManager.getInstance().userListener.updateReal(realNameInfo);
                                AddictionUtil.getInstatnce().updateRealNameInfo(new AddictionRealNameInfo(true, realNameInfo.age));
                            }
                        }
                    });
        }

        @Override
        public void continuegame() {
            //继续游戏。
            Point.doCLICK(currentActivity, new ClickData("EV-ClickRNTP03", SessionPrefs.getVipLevel(currentActivity) + ""));
        }

        @Override
        public void exit(int i) {
            // The kick request runs on a new thread so its network call stays off the calling
            // thread. The logout callback below does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    KickAddictionUserReq kickAddictionUserReq = new KickAddictionUserReq(i);
                    LoginApi.getInstance(currentActivity).kickAddictionUser(kickAddictionUserReq);
                }
            }.start();
            // Reports code -3 "LOGIN_LOGOUT" with no result object; without a callback it only
            // logs.
            if (loginCallback != null) {
                loginCallback.callback(-3, "LOGIN_LOGOUT", null);
                Logger.log("logincallback is USER_LOGOUT");
            } else {
                Logger.log("logincallback is null");
            }

        }
    };

    /**
     * Builds the rotation once: one full turn around the image centre every 1500 ms at constant
     * speed, repeated until clearAnimation is called.
     */
    private RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1500);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        return rotateAnimation;
    }

    /**
     * Shows the spinner and starts asynchronous SDK initialization. The confirm button, wired in
     * initStartView, calls this method again, so every failure path leaves that button visible for
     * a retry.
     */
    private void initSdk() {
        // 隐藏确认按钮，切换为旋转图片
        confirmButton.setVisibility(View.GONE);
        displayText.setVisibility(View.GONE);
        rotateImage.setVisibility(View.VISIBLE);

        // 开始旋转
        rotateImage.startAnimation(getRotateAnimation());

        // With no network, it stops here and shows a toast and an error text; SdkInitializer is
        // never called in this case.
        if ( ! NetworkUtil.isNetworkAvailable(getBaseContext())) {
            showToastMsg(ResourceHelper.getString(getBaseContext(),
                    ResUtil.getStringId(context, "abc_no_netwrok_connected")));

            // 停止旋转
            rotateImage.clearAnimation();
            rotateImage.setVisibility(View.GONE);

            displayText.setText(ResourceHelper.getString(getBaseContext(),
                    ResUtil.getStringId(context, "abc_sdk_init_local_network_error")));
            displayText.setVisibility(View.VISIBLE);

            // 显示确认按钮
            confirmButton.setVisibility(View.VISIBLE);

            return;
        }

        // autoLoginMode is the static flag set by startLoginFlow. The callback restores the button
        // and the text before it branches, so both success and failure end with them visible.
        SdkInitializer.getInstance().startInit(this,
                false, autoLoginMode, new SdkInitializer.InitCallback() {
                    public void onResult(boolean success, String reason, final String noticeTitle, final String noticeContent) {
                        // 停止旋转
                        rotateImage.clearAnimation();
                        rotateImage.setVisibility(View.GONE);

                        // 显示确认按钮
                        confirmButton.setVisibility(View.VISIBLE);
                        displayText.setVisibility(View.VISIBLE);

                        // 初始化成功并且也没有取消初始化时，才自动登录
                        if (success && ! SdkInitializer.getInstance().isInitCanceled()) {
                            // showFirstView replaces the whole start view with the login layout,
                            // so the text and button restored above disappear on success.
                            showFirstView();

                            //检测当前登陆用户的渠道补偿等公告是否变化
                            if (!StringUtil.isBlank(noticeTitle) && !StringUtil.isBlank(noticeContent)) {
                                // The notice is identified by the MD5 of its content. New content
                                // gives a new hash that differs from the stored id, so the dialog
                                // shows; unchanged content shows again only while
                                // isCouponNoticeOpen is true.
                                String noticeId = DeviceIdentity.md5(noticeContent);
                                String savedNoticeId = SdkBaseInfo.getCouponNoticeId(LoginActivity.this);
                                if(!noticeId.equals(savedNoticeId) || SdkBaseInfo.isCouponNoticeOpen(LoginActivity.this)) {
                                    // The id is stored before the dialog shows, so the same
                                    // content is not treated as new on the next init.
                                    SdkBaseInfo.setCouponNoticeId(LoginActivity.this,noticeId);
                                    payNoticeDialog = new PayNoticeDialog(LoginActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payNoticeDialog.cancel();
                                            payNoticeDialog = null;
                                        }
                                    }, noticeTitle, StringUtil.toHalfWidth(noticeContent));
                                    payNoticeDialog.show();
                                }

                            }

                            Point.doPoint(LoginActivity.this, new ActionData("EV-Activation",100));
                        } else {
                            // On failure, a null or empty reason keeps whatever text was already
                            // displayed.
                            if (reason != null && !"".equals(reason))
                                displayText.setText(reason);
                        }
                    }
                });
    }


    public void reloadLoginView() {
        // Refreshes the saved account only when the plain LoginView is on top; multi-login pages
        // and an empty stack are left alone. It synchronizes on the activity, as onBackPressed
        // does, so the stack is not read in the middle of a pop.
        synchronized (this) {
            if (viewStack.size() > 0) {
                if (viewStack.peek() instanceof LoginView && loginView != null) {
                    loginView.reloadSavedAccount();
                }
            }
        }

    }

    private void initLoginTitleBar() {
        // Replaces the content shown at that point (the start view) with the inflated login root,
        // then looks up the title widgets inside it. Before this runs the title fields are null,
        // which is why showTitleBar checks for null.
        setContentView(loginRootView);

        titleBar = (LinearLayout) findViewById(ResUtil.getId(context, "abc_title_bar"));
        titleBar.setVisibility(View.GONE);


        backImage = (ImageView) findViewById(ResUtil.getId(context, "abc_back"));
        backImage.setOnClickListener(this);
        titleCloseImage = (ImageView) findViewById(ResUtil.getId(getBaseContext(),"abc_title_close"));
        titleCloseImage.setVisibility(View.GONE);
        titleCloseImage.setOnClickListener(this);
        titleDesc = (TextView) findViewById(ResUtil.getId(context, "abc_title_desc"));

        titleSteps = (LinearLayout) findViewById(ResUtil.getId(context, "abc_title_steps"));
        step1Button = (Button) findViewById(ResUtil.getId(context, "abc_step1"));
        // The step buttons act only when a FindPasswordView or RegisterView is on top, and other
        // pages ignore the click. Stack.peek throws on an empty stack, so the buttons depend on a
        // page being shown.
        step1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewStack.peek() instanceof FindPasswordView) {
                    ((FindPasswordView)viewStack.peek()).backToStepOne();
                } else if (viewStack.peek() instanceof RegisterView) {
                    ((RegisterView)viewStack.peek()).showStepOne();
                }
            }
        });
        step2Button = (Button) findViewById(ResUtil.getId(context, "abc_step2"));
        step2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewStack.peek() instanceof FindPasswordView) {
                    ((FindPasswordView)viewStack.peek()).goToStepTwo();
                } else if (viewStack.peek() instanceof RegisterView) {
                    ((RegisterView)viewStack.peek()).showStepTwo();
                }
            }
        });


        // 初始化标题栏下方的内容视图
        contentScrollView = (ScrollView) findViewById(ResUtil.getId(context, "abc_login_content"));
    }

    /**
     * 显示页面的第一个视图
     */
    private void showFirstView() {
        // 初始化标题栏
        initLoginTitleBar();

        // 初始页面视图
        BaseView firstView;
        // With multi-login enabled, the choice is between the safe page and the common page;
        // otherwise the single account LoginView is used.
        if(useMultiLogin){
            String accountDefaultCode = SdkBaseInfo.getDefaultCode(this);           //用户自设默认登录方式
            int lastLoginType =  SdkBaseInfo.getLastLoginType(this);                //上次登录方式
            // && binds tighter than ||. The safe page is chosen when the default code is not "1"
            // and the last type is not 1, or whenever the last type is 11. For example: code "1"
            // with last type 11 gives safe; code "2" with last type 1 gives common; code "2" with
            // last type 5 gives safe.
            if(!accountDefaultCode.equals("1") && 1 != lastLoginType ||
                    11 == lastLoginType){                                           //安全登录
                safeLoginView = new MLoginSafeView(this, themeDialog);
                firstView = safeLoginView;
            } else{                                                                 //普通登录
                commonLoginView = new MLoginCommonView(this, themeDialog);
                firstView = commonLoginView;
            }
        }else{
            loginView = new LoginView(this, themeDialog);
            firstView = loginView;
        }

        // Pushing also calls updateContent, so the first page appears immediately.
        pushViewToStack(firstView);
    }

    /**
     * Adds a permission that has not been granted to the list and returns whether a rationale
     * should be shown for it. A permission that is already granted is not added and returns true.
     */
    private boolean checkPermission(List<String> permissionList, String perssionId) {
        if (ContextCompat.checkSelfPermission(this, perssionId) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(perssionId);
            return ActivityCompat.shouldShowRequestPermissionRationale(this, perssionId);
        }
        return true;
    }

    /**
     * Maps onto startLoginFlow by position: autoLoginMode is false, autoLogin takes isMultiLogin,
     * themeDialog takes showTitle, and useMultilog is true. DeviceIdentity.isAutoLogin decides
     * whether auto-login is attempted.
     */
    public static synchronized void startLogin(Activity activity, boolean isMultiLogin, ILoginCallback loginCallback, boolean showTitle) {
        startLoginFlow(activity, false, isMultiLogin, loginCallback, DeviceIdentity.isAutoLogin(activity), showTitle, true);
    }

    /**
     * Here isDialog becomes autoLoginMode, useMultilog becomes autoLogin, showTitle becomes
     * themeDialog, and the multi-login flag passed on is false.
     */
    public static synchronized void startLogin(Activity activity, boolean isDialog, boolean useMultilog, ILoginCallback loginCallback, boolean showTitle) {
        startLoginFlow(activity, isDialog, useMultilog, loginCallback, DeviceIdentity.isAutoLogin(activity), showTitle, false);
    }

    //登录参数
    public static synchronized void startLoginFlow(Activity activity, boolean autoLoginMode, boolean autoLogin, ILoginCallback loginCallback,
                                                   boolean isAutoLoginTry, boolean themeDialog, boolean useMultilog) {

        if (activity == null || loginCallback == null) {
            return;
        }

        currentActivity = activity;
        // The number of saved accounts is published in SdkBaseInfo.sdkFlag; it is 0 when no
        // account is saved.
        int accountsSize = AccountManager.getInstance(activity).getAccounts().size();
        SdkBaseInfo.sdkFlag = accountsSize;

        LoginActivity.loginCallback = loginCallback;
        LoginActivity.autoLogin = autoLogin;
        LoginActivity.autoLoginMode = autoLoginMode;
        LoginActivity.useMultiLogin = useMultilog;
        // Clears the bind-mobile tip flag at the start of every login attempt.
        SdkBaseInfo.setBindMobileTips(activity, false);

        do {
            // Auto-login is tried only when autoLogin is false, isAutoLoginTry is true and a
            // network is available.
            if (autoLogin) {
                break;
            }

            if ( ! isAutoLoginTry) {
                break;
            }

            if ( ! NetworkUtil.isNetworkAvailable(activity.getBaseContext())) {
                break;
            }

            // The last login type decides which saved credentials are checked. Type 1 uses the
            // last saved account name and password, type 11 the saved phone number and
            // verification code, and any other type the last third-party id with an empty
            // password.
            int loginType = SdkBaseInfo.getLastLoginType(activity);

            if (1 == loginType) {
                String username = null;
                String password = null;
                AccountInfo accountInfo = AccountProvider.getLastAccount(activity);
                if (accountInfo != null) {
                    username = accountInfo.accountName;
                    password = accountInfo.password;
                }

                // When no account is saved, both values stay null, validation fails, and the flow
                // falls back to the full login page.
                if (InputValidator.validateUsername(username, activity) != InputValidator.VALID ||
                        InputValidator.validatePassword(password, activity) != InputValidator.VALID) {
                    break;
                }

                // 自动登录
                showAutoLogin(activity, loginType, username, password, autoLoginMode, loginCallback, themeDialog, useMultilog);

            } else if (11 == loginType) {
                String phoneCode = SdkBaseInfo.getPhoneVerCode(activity);
                String phoneNumber = SdkBaseInfo.getLoginPhone(activity);

                if (InputValidator.checkPhone(phoneNumber, activity) != InputValidator.VALID ||
                        InputValidator.checkVerifyCode(phoneCode, activity) != InputValidator.VALID) {
                    break;
                }

                // 自动登录
                showAutoLogin(activity, loginType, phoneNumber, phoneCode, autoLoginMode, loginCallback, themeDialog, useMultilog);
            } else {
                String account = SdkBaseInfo.getLastLoginThirdId(activity);
                String password = "";
                // An empty third-party id cannot be replayed, so the full page is opened instead.
                if (TextUtils.isEmpty(account)) {
                    break;
                }
                showAutoLogin(activity, loginType, account, password, autoLoginMode, loginCallback, themeDialog, useMultilog);
            }

            // Reached only after showAutoLogin, so the activity is not launched in addition to the
            // dialog.
            return;
        } while (false);


        // Fallback path: shows the full login activity, which starts with SDK init unless
        // autoLogin is set.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(THEME_KEY, themeDialog);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    /**
     * Callers pass autoLoginMode as dialog and themeDialog as keepSession, and AutoLoginView
     * receives them in that order together with the credentials and the callback. The dialog is
     * shown only when the caller's decor view exists; otherwise it is built but never shown.
     */
    private static void showAutoLogin(Activity activity, int loginType, String account,
                                      String password, boolean dialog, ILoginCallback loginCallback, boolean keepSession, boolean useMultilog) {

        View rootView = activity.getWindow().getDecorView();

        Dialog customDialog = new Dialog(activity, ResUtil.getStyleId(activity, "abc_quick_login_dialog"));
        // Touches outside the dialog do not dismiss it, so the auto-login view keeps control until
        // it closes the dialog itself.
        customDialog.setCanceledOnTouchOutside(false);

        AutoLoginView customView = new AutoLoginView(activity, loginType, customDialog,
                account, password, dialog, loginCallback, keepSession, useMultilog);
        customView.setFocusable(true);
        customView.setFocusableInTouchMode(true);

        if (rootView != null) {

            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(customView);
            Window dialogWindow = customDialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Top gravity, zero offsets and MATCH_PARENT in both directions make the dialog cover
            // the whole window. It is drawn at 0.7 alpha, so the caller's screen shows through.
            dialogWindow.setGravity(Gravity.TOP);
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.alpha = 0.7f; // 透明度

            // The layout-fullscreen and stable flags let the content extend under the status bar
            // without reflowing when the bars change.
            dialogWindow.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            dialogWindow.setAttributes(lp);
            customDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResUtil on every click. Back and close share one path:
        // hide the keyboard if it is active, then handle the click as a back press.
        if (v.getId() == ResUtil.getId(context, "abc_back") || v.getId() == ResUtil.getId(context, "abc_title_close")) {

            // 如果输入键盘在显示状态，则关闭
            InputMethodManager manager = ((InputMethodManager) (v.getContext())
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            onBackPressed();

        } else if (v.getId() == ResUtil.getId(context, "abc_start_confirm_btn")) {
            // 重新初始化
            initSdk();
        } else if (v.getId() == ResUtil.getId(context, "abc_start_qq_tv")) {
            // 跳转页面
            openManagementCenter(this);
        }
    }

    /**
     * Opens the management centre on the view given by ViewId.WEIXIN_KEIFU_VIEW_ID, but only when
     * SdkBaseInfo has a non-blank QR code URL; otherwise the click does nothing.
     */
    public void openManagementCenter(Activity activity) {
        String qrCodeUrl = SdkBaseInfo.getWxQrCodeUrl(this);
        if (qrCodeUrl == null || qrCodeUrl.trim().equals("")){
            return;
        }
        Intent intent = new Intent(activity, ManagementCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.WEIXIN_KEIFU_VIEW_ID.getValue());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("oncreate() callled");

        // The no-title feature must be requested before any setContentView call, and that call
        // happens later, inside readThemeAndInit.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflater = LayoutInflater.from(getBaseContext());
        context = getBaseContext();

        loginRootView = inflater.inflate(ResUtil.getLayoutId(context, "abc_login_activity"),null);
        // Every new instance starts with no pages.
        viewStack.clear();

        // 设置 WebView 的默认UserAgent
        // 由于执行很慢，所以提前执行以提高响应速度
        DeviceIdentity.cacheWebViewUserAgent(this);

        // Reads the theme flag, then builds either the start view or the login pages.
        readThemeAndInit();
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // On API 28 and later, content may extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(attributes);
        // API 12 to 18 get a fixed visibility value. API 19 and later hide the status and
        // navigation bars in sticky immersive mode, so the bars reappear after a swipe and hide
        // again.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);

        }else if(Build.VERSION.SDK_INT >= 19) {
            int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }
    private void readThemeAndInit() {
        // The flag comes from the launch intent. On API 23 and later, content is shown only when
        // hasRequiredPermissions passes.
        themeDialog = getIntent().getBooleanExtra(THEME_KEY, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasRequiredPermissions()) {
                showContent();
            }
        } else {
            showContent();
        }

    }

    private boolean hasRequiredPermissions() {
      return true;
    }

    private void showContent() {

        // 开始初始化
        if (autoLogin) {
            showFirstView();
        } else {
            SessionPrefs.clearSession(context);

            initStartView();
            initSdk();
        }

    }

    private void initStartView() {
        // Builds the start screen: status text, hotline, customer-service link, retry button and
        // spinner. initSdk uses these fields, so this method must run before it.
        setContentView(ResUtil.getLayoutId(context, "abc_start_view"));

        displayText = (TextView) findViewById(ResUtil.getId(context, "abc_start_display_tv"));

        hotlineText = (TextView) findViewById(ResUtil.getId(context, "abc_start_hotline_tv"));

        qqText = (TextView) findViewById(ResUtil.getId(context, "abc_start_qq_tv"));
        qqText.setOnClickListener(this);
        confirmButton = (Button) findViewById(ResUtil.getId(context, "abc_start_confirm_btn"));
        confirmButton.setOnClickListener(this);

        rotateImage = (ImageView) findViewById(ResUtil.getId(context, "abc_start_img_rotate"));



        packageManager = getPackageManager();

        // 显示获取到的热线
        ContactsInfo contactsInfo = DeviceIdentity.loadContactsInfo(getBaseContext());
        // The contacts info phone takes priority. Every "x" character in the hotline template is
        // replaced by that number.
        if (contactsInfo != null &&  contactsInfo.phone != null && ! "".equals(contactsInfo.phone)) {

            // 显示获取到的服务电话

            hotlineNumber = ResourceHelper.getString(getBaseContext(),
                    ResUtil.getStringId(context, "abc_hotline"));
            hotlineNumber = hotlineNumber.replace("x", contactsInfo.phone);

        } else {
            try {
                // Fallback to the SERVICES_PHONE manifest meta-data. When the app declares no
                // meta-data the bundle is null, the resulting exception is logged, and the hotline
                // stays empty.
                Bundle packageData = packageManager.getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                String servicePhoneNumber = "";
                if (packageData.get("SERVICES_PHONE") != null) {
                    servicePhoneNumber = packageData.get("SERVICES_PHONE").toString();
                }
                if (servicePhoneNumber != null && !"".equals(servicePhoneNumber)) {
                    hotlineNumber = ResourceHelper.getString(getBaseContext(),
                            ResUtil.getStringId(context, "abc_hotline"));
                    hotlineNumber = hotlineNumber.replace("x", servicePhoneNumber);
                }
            } catch (Exception ex) {
                Logger.log(ex.getMessage());
            }
        }

       //取微信二维码的地址
       if(contactsInfo != null && contactsInfo.wxKefuUrl != null && !"".equals(contactsInfo.wxKefuUrl)){
           this.wxKefuUrl = contactsInfo.wxKefuUrl;
       } else {

           try{

               String kefuUrl = ResourceHelper.getString(getBaseContext(), ResUtil.getStringId(context, "abc_weixin_kefu_url")).trim();
               if(kefuUrl != null && !"".equals(kefuUrl)){
                   wxKefuUrl = kefuUrl;
                   int orientation = getResources().getConfiguration().orientation;
                   // 横屏追加 0，竖屏追加 1
                   if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                       wxKefuUrl = wxKefuUrl + "0";
                   } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
                       wxKefuUrl=wxKefuUrl + "1";
                   }
               }
           } catch (Exception ex) {
               Logger.log(ex.getMessage());
           }

       }

       // The link text is underlined only when a URL was found.
       if(wxKefuUrl != null && !"".equals(wxKefuUrl)){
           qqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
       }

       // 写入 wxQRcodeUrl
       SharedPreferences settings = getSharedPreferences("csdkbaseinfo", Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = settings.edit();
       editor.putString("wxQRcodeUrl",wxKefuUrl);
       editor.commit();

        // An empty hotlineNumber leaves the hotline text blank.
        hotlineText.setText(hotlineNumber);
    }

    @Override
    public void onBackPressed() {
        // A showing activation dialog absorbs the press. An active top page keeps its place and
        // the press is ignored. Otherwise the top page is popped and the next one is shown; when
        // none is left, the spinner stops and quitLogin reports code -2.
        synchronized (this) {
            if (activateDialog != null && activateDialog.isShowing()) {
                // 屏蔽返回键事件
            }
            else if (viewStack.size() > 0 && viewStack.peek().isActive()) {
                 return;
            }
            else {

                popViewFromStack();

                if (viewStack.size() > 0) {
                    BaseView view = viewStack.peek();

                    updateContent(view);


                } else {
                    if (rotateImage != null) {
                        // 停止旋转
                        rotateImage.clearAnimation();
                    }

                    // 如果没有可显示的视图，就退出登录页面
                    quitLogin();
                }
            }
        }
    }

    public static boolean isMinor(int age)
    {
        // True only for ages 1 to 17. Zero and negative values, including the -1 that finishLogin
        // uses for an unknown age, count as not minor. For example, 17 gives true and 18 gives
        // false.
        if ((age > 0) && (age < 18)) {
            return true;
        }
        return false;
    }
    public static void checkRealNameOnStart(Activity parent) {
        // Runs only when a token is saved and the addiction record exists with a negative age,
        // which finishLogin sets when no real-name age is known. It opens the charge real-name
        // page through currentActivity rather than parent, and on success updates the listener and
        // the tracker, as the addiction callback does.
        String token = SessionPrefs.getToken(parent);
        if ((token == null) || ("".equals(token))) {
            return;
        }
        if (AddictionUtil.getInstatnce().addictionRealNameInfo == null
                || AddictionUtil.getInstatnce().addictionRealNameInfo.getAge() >= 0) {
            return;
        }
        new RealNameSwitch().load(currentActivity);
        String url = SdkBaseInfo.getChargeRealnameUrl(currentActivity);
        if ((url == null) || (url.trim().equals(""))) {
            return;
        }
        RealNameManager.getInstance().openChargeRealName(currentActivity, url, new RealNameManager.RealNameCallback() {
            public void onResult(boolean success, RealNameInfo realNameInfo) {
                if (success && ABCSdkManager.getInstance().userListener != null) {
                    ABCSdkManager.getInstance().userListener.updateReal(realNameInfo);
                    AddictionUtil.getInstatnce().updateRealNameInfo(new AddictionRealNameInfo(true, realNameInfo.age));
                }
            }
        });
    }

    public static void notifyLoginSucceeded(Activity parent, final LoginResult result, int failedCount) {
        // Sits between a page's successful login and finishLogin. A failedCount of exactly 1 first
        // shows the activation dialog and runs the real-name checks only after activation
        // succeeds; any other count runs the checks at once.
        if (parent == null) {
            return;
        }

        final Activity activity = parent;
        final RealNameSwitch realNameSwitch = new RealNameSwitch();
        realNameSwitch.load(activity);

        if (1 ==failedCount) {
            Logger.log("notifyLoginSucceeded ActivateDialog");
            // 提示激活注册框，包括验证操作。

            activateDialog = new ActivateDialog ( parent,
                    new ActivateDialog.ActivateListener() {
                        public void onActivateResult(ActivateDialog.ActivateResult activateResult, String reason) {
                            // Activation success repeats the same real-name decision as the else
                            // branch further down.
                            switch (activateResult) {
                                case  ACTIVATE_SUCCESS:
                                    if (activateDialog != null) {
                                        activateDialog.dismiss();
                                    }
                                    if(! realNameSwitch.isSingleGame(activity)){
                                        if ((RealNameSwitch.RealNameType.MUST ==
                                                realNameSwitch.getRealNameType())
                                                ) {
                                            new RealNameDialog(activity, new RealNameDialog.Callback() {

                                                public void onResult(RealNameDialog.Result bResult, String sDescription) {
                                                    if (RealNameDialog.Result.SUCCESS == bResult) {
                                                        verifyRealNameThenFinish(activity, result);
                                                    } else {
                                                        loginCallback.callback(-1, "USER_QUIT", null);
                                                    }
                                                }
                                            }).show();
                                        } else if ((RealNameSwitch.RealNameType.NOT_MUST ==
                                                realNameSwitch.getRealNameType())
                                                ) {
                                            new WarningDialog(activity, new WarningDialog.Callback() {

                                                public void onResult(WarningDialog.Outcome bResult, String sDescription) {
                                                    if (WarningDialog.Outcome.SUCCESS == bResult) {
                                                        verifyRealNameThenFinish(activity, result);
                                                    } else {
                                                        finishLogin(activity, result);
                                                    }
                                                }
                                            }).show();

                                        }else{
                                            // 实名认证可跳过，直接登陆成功。
                                            if (result.realNameInfo != null && isMinor(result.realNameInfo.age)) {
                                                //未成年弹出提示
                                                new TipDialog(activity, SdkSettings.channelId, new TipDialog.Callback() {
                                                    public void onResult(TipDialog.Outcome bResult, String sDescription) {
                                                        finishLogin(activity, result);
                                                    }
                                                }).show();
                                            }else{
                                                // 无需实名认证，直接登陆成功。
                                                finishLogin(activity, result);
                                            }
                                        }
                                    } else {
                                        finishLogin(activity, result);
                                    }
                                    break;
                                case  ACTIVATE_CANCEL:
                                    if (activateDialog != null) {
                                        activateDialog.dismiss();
                                    }
                                    // On cancel, a caller outside LoginActivity starts the login
                                    // flow again with autoLogin true and auto-login disabled, so
                                    // the full login page opens.
                                    if (!(activity instanceof LoginActivity)) {
                                        startLoginFlow(activity, autoLoginMode, true,
                                                loginCallback, false, themeDialog, useMultiLogin);
                                    }
                                default:
                                    // The reason is shown through showToast, which ignores null or
                                    // blank text.
                                    showToast(activity, reason);
                                    break;
                            }
                        }
                    }
            );
            activateDialog.show();
        } else {

            Logger.log("notifyLoginSucceeded");

            // 根据显示开关，提示不同的实名认证信息。
            if(! realNameSwitch.isSingleGame(activity)){
                if ((RealNameSwitch.RealNameType.MUST ==
                        realNameSwitch.getRealNameType())
                        ) {
                    new RealNameDialog(activity, new RealNameDialog.Callback() {

                        public void onResult(RealNameDialog.Result bResult, String sDescription) {
                            if (RealNameDialog.Result.SUCCESS == bResult) {
                                verifyRealNameThenFinish(activity, result);
                            } else {
                                loginCallback.callback(-1, "USER_QUIT", null);
                            }
                        }
                    }).show();
                } else if ((RealNameSwitch.RealNameType.NOT_MUST ==
                        realNameSwitch.getRealNameType())
                        ) {

                    new WarningDialog(activity, new WarningDialog.Callback() {

                        public void onResult(WarningDialog.Outcome bResult, String sDescription) {
                            if (WarningDialog.Outcome.SUCCESS == bResult) {
                                verifyRealNameThenFinish(activity, result);
                            } else {
                                finishLogin(activity, result);
                            }
                        }
                    }).show();

                }else{
                    // 实名认证可跳过，直接登陆成功。
                    if (result.realNameInfo != null && isMinor(result.realNameInfo.age)) {
                        //未成年弹出提示
                        new TipDialog(activity, SdkSettings.channelId, new TipDialog.Callback() {
                            public void onResult(TipDialog.Outcome bResult, String sDescription) {
                                finishLogin(activity, result);
                            }
                        }).show();
                    }else{
                        // 无需实名认证，直接登陆成功。
                        finishLogin(activity, result);
                    }
                }
            } else {
                finishLogin(activity, result);
            }
        }
    }

    private static void verifyRealNameThenFinish(final Activity activity, final LoginResult result) {
        // A blank real-name URL or a NOT_NEED type finishes the login directly. Otherwise the
        // real-name page decides the outcome. Failure under any type other than NOT_MUST reports
        // -2 and closes LoginActivity without calling finishLogin. Success copies the returned
        // info and the nickname into the result. Failure under NOT_MUST finishes with the result
        // unchanged.
        final RealNameSwitch realNameSwitch = new RealNameSwitch();
        realNameSwitch.load(activity);
        String url = SdkBaseInfo.getRealnameUrl(activity);
        if (url == null || url.trim().equals("")) {
            finishLogin(activity, result);
            return;
        }
        //进入实名认证界面。
        if (RealNameSwitch.RealNameType.NOT_NEED == realNameSwitch.getRealNameType()) {
            finishLogin(activity, result);
            return;
        }

        RealNameManager.getInstance().openRealName(activity, url, new RealNameManager.RealNameCallback() {
            public void onResult(boolean success, RealNameInfo realNameInfo) {
                if (!success && RealNameSwitch.RealNameType.NOT_MUST != realNameSwitch.getRealNameType()) {
                    if (loginCallback != null) {
                        loginCallback.callback(-2, "USER_QUIT", null);
                    } else {
                        Logger.log("logincallback is null");
                    }
                    Logger.log("notifyLoginQuit LoginActivity Finished");
                    if (activity instanceof LoginActivity) {
                        activity.finish();
                        return;
                    }
                } else {
                    if (success) {
                        // The phone number field is filled from the stored nickname after
                        // verification.
                        result.realNameInfo = realNameInfo;
                        result.phoneNumber = SessionPrefs.getNickname(activity);
                    }
                    finishLogin(activity, result);
                }
            }
        });
    }

    public static void finishLogin(final Activity parent, final LoginResult result) {
        // Final step of every successful path. It marks the user logged in, passes the age to the
        // addiction tracker, starts the tracker's task, records events, and reports code 0 with
        // the result. Without a callback, only the log line runs, but LoginActivity is still
        // finished.
        if (loginCallback != null) {
            RealNameSwitch rns = new RealNameSwitch();
            // In single-game mode, the first login date is stored only while the stored value is
            // blank, so it is written once; the rank flag is reset at the same time.
            if ((rns.isSingleGame(parent)) && (SdkBaseInfo.getDanjiFirstLoginTime(parent).trim().length() == 0)) {
                SdkBaseInfo.setDanjiFirstLoginTime(parent, new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
                SdkBaseInfo.setIsRank(parent, false);
            }
            SdkSettings.isLoggedIn = true;
            if (result.realNameInfo == null) {
                // Missing real-name info is recorded as unverified with age -1. Otherwise,
                // "verified" means an age other than -1: age 20 gives (true, 20), and age -1 gives
                // (false, -1).
                AddictionUtil.getInstatnce().updateRealNameInfo(result.userId, new AddictionRealNameInfo(false, -1));
            } else {
                AddictionUtil.getInstatnce().updateRealNameInfo(result.userId, new AddictionRealNameInfo(result.realNameInfo.age != -1, result.realNameInfo.age));
            }
            AddictionUtil.getInstatnce().setCallBack(addictionCallback);
            // The task starts with currentActivity from startLoginFlow, not with parent.
            AddictionUtil.getInstatnce().startStaticscicsTask(currentActivity);

            ChannelManager.login("login");
            int age = result.realNameInfo == null ? -1 : result.realNameInfo.age;
            Point.doPoint(parent, new ActionData("EV-Login", result.userId, age, age != -1));

            // A pending login tip is flagged only when a server name is already set.
            if(!TextUtils.isEmpty(SdkSettings.serverName)){
                SdkSettings.loginTipPending = true;
            }

            loginCallback.callback(0, "SUCCEEDED", result);

        } else {
            Logger.log("logincallback is null");
        }

        // Only the login activity closes itself here; any other caller stays open.
        if ((parent != null) && ((parent instanceof LoginActivity))) {
            Logger.log("succesFinish LoginActivity Finished");
            parent.finish();
        }
    }

    @Override
    public void cancelWaitingDialog() {
        // Dismisses the dialog only when it is showing, but always drops the reference, so a
        // second call does nothing.
        if (waitingDialog != null) {
            if (waitingDialog.isShowing())
                waitingDialog.dismiss();
        }

        waitingDialog = null;
    }

    @Override
    public void onDestroy() {
        // 取消初始化
        SdkInitializer.getInstance().cancelInit();

        super.onDestroy();
    }

    @Override
    public void popViewFromStack() {
        // Popping an empty stack does nothing. The shown content is not changed here; callers that
        // need it call updateContent.
        if (viewStack.size() > 0) {
            viewStack.pop();
        }
    }

    @Override
    public void popViewFromStackWithUpdatedContent() {
        // This goes through onBackPressed, so the same guards apply and the top view stays when it
        // is active; the login page it returns to then shows the saved account as it is now.
        onBackPressed();
        reloadLoginView();
    }

    @Override
    public void pushViewToStack(BaseView view) {
        // The pushed page becomes the top of the stack and replaces the scroll view content
        // immediately.
        viewStack.push(view);
        updateContent(view);
    }

    @Override
    public void setTitleDesc(int visibility, String desc) {
        // A null desc changes only the visibility and keeps the previous text.
        titleDesc.setVisibility(visibility);

        if (desc != null) {
            titleDesc.setText(desc);
        }
    }


    @Override
    public void setTitleStep1Content(String desc) {
        // Depends on initLoginTitleBar having run; the step buttons are null before that.
        step1Button.setText(desc);
    }

    @Override
    public void setTitleStep2Content(String desc) {
        step2Button.setText(desc);
    }

    @Override
    public void showLogoBar(int visibility) {

    }
    @Override
    public void showMenuItems(int visibility, int type) {

    }
    @Override
    public void showMenuDeal(int visibility, int type) {

    }
    @Override
    public void showBottomBar(boolean visible) {

    }
    @Override
    public void showTitileCloseButton(boolean visible) {

        // Close and back are never visible at the same time: showing one hides the other.
        if(true == visible) {
            titleCloseImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
        } else {
            titleCloseImage.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showTitleBar(boolean visible) {
        // Does nothing before initLoginTitleBar runs, while titleBar is still null.
        if (visible) {
            if (titleBar == null) {
                return;
            }
            titleBar.setVisibility(View.VISIBLE);
        } else {
            if (titleBar == null) {
                return;
            }
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTitleSteps(int visibility, int step) {
        // Step values other than 1 and 2 change only the visibility and keep the current
        // selection.
        titleSteps.setVisibility(visibility);

        if (step == 1) {
            step1Button.setSelected(true);
            step2Button.setSelected(false);
        } else if (step == 2) {
            step1Button.setSelected(false);
            step2Button.setSelected(true);
        }
    }

    public static void showToast(final Activity parent, final String msg) {
        // Static and posted to the UI thread, so it can be called from callbacks on any thread.
        // Null, empty or whitespace-only messages show nothing.
        if (parent == null || msg == null || msg.trim().isEmpty()) {
            return;
        }
        parent.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void showToastMsg(final String msg) {
        // Unlike showToast, whitespace-only text is still shown; only null or empty text is
        // skipped.
        if (msg == null || msg.equals("")) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showWaitingDialog() {
        // Any previous dialog is removed first, so repeated calls never stack spinners.
        cancelWaitingDialog();

        // 加载动画
        View view = inflater.inflate(ResUtil.getLayoutId(context, "abc_waiting_dialog"), null);
        LinearLayout layout = (LinearLayout) view.findViewById(
                ResUtil.getId(context, "abc_waiting_dialog_layout"));

        ImageView spaceshipImage = (ImageView) view.findViewById(
                ResUtil.getId(context, "abc_waiting_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                this, ResUtil.getAnimId(context, "abc_waiting_anim"));

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        // 创建自定义样式dialog
        waitingDialog = new Dialog(this, ResUtil.getStyleId(context, "abc_waiting_dialog"));
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        waitingDialog.setCancelable(true);// 可以用“返回键”取消
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // 显示“取消成功”
                if (viewStack.size() > 0) {
                    showToastMsg(ResourceHelper.getString(
                            getBaseContext(), ResUtil.getStringId(context, "abc_operate_cancelled")));
                    // Cancelling with back shows a toast, and setActive(true) has the top view cancel
                    // its pending request.
                    viewStack.peek().setActive(true);
                }
            }
        });
        waitingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only this request code is forwarded, and only when the account LoginView and its
        // qqLoginView exist; multi-login pages receive nothing here.
        if (requestCode == 11101 &&
                loginView != null && loginView.qqLoginView != null) {
            loginView.qqLoginView.activityResult(requestCode, resultCode, intent);
        }
    }

    public void onActiveChanged(boolean active) {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 更新内容视图
     */
    public void updateContent(View view) {
        // Previous page views are removed first, so the scroll view holds one page at a time.
        // Making it visible undoes closeLoginPages.
        contentScrollView.setVisibility(View.VISIBLE);
        contentScrollView.removeAllViews();
        if (view instanceof LoginView) {
            if(themeDialog) {

            }
        }else  if(view instanceof MLoginCommonView||view instanceof MLoginSafeView){
            // In dialog theme, the multi-login pages get a translucent root background; it is not
            // reset when other pages follow.
            if(themeDialog) {
                loginRootView.setBackgroundColor(ResourceHelper.getColor2(context, ResUtil.getColorId(context, "abc_custum_translant")));
            }
        }

        contentScrollView.addView(view, contentLayoutParams);
    }

    /**
     * 注册/一键登录成功、即将弹出激活框前，隐藏登录页面；updateContent 会重新显示。
     */
    public void closeLoginPages() {
        // Only hides the scroll view; the stack is untouched, so the next updateContent brings the
        // same or a new page back.
        contentScrollView.setVisibility(View.GONE);
    }

    /**
     * 从多方式登录页面切换到普通账号登录页面。
     */
    public void switchLogin(LoginActivity activity) {
        // Replaces the top page instead of pushing a new one, so back from the account page skips
        // the multi-login page. Assigning loginView lets reloadLoginView and onActivityResult
        // reach it. The method works on the activity argument, not on this.
        activity.popViewFromStack();
        activity.loginView = new LoginView(activity, themeDialog);
        activity.pushViewToStack(activity.loginView);
    }

    public void quitLogin() {
        // 清除登录标记
        if ( ! autoLogin) {
            SdkSettings.isLoggedIn = false;
        }

        if (loginCallback != null) {
            loginCallback.callback(-2, "USER_QUIT", null);
        } else {
            Logger.log("logincallback is null");
        }
        Logger.log("notifyLoginQuit LoginActivity Finished");
        // Finishing after the callback means the caller has already seen code -2 when this screen
        // closes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
