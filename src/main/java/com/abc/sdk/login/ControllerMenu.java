/*
 * Builds a horizontally scrolling floating menu from an inflated layout, shows and hides it as its
 * own window through a WindowManager, and turns item taps into activity launches. Construction
 * inflates the layout, binds the items and calls updateItemVisibility, which reads stored SDK
 * values to decide which items appear and then measures the menu into menuWidth and menuHeight.
 * show(x, y) picks a window type from the API level, the overlay permission and an optional
 * hostActivity token before adding the view, and hide removes it again. The static isShowing flag
 * guards both against a double add or remove, and onClick hides the menu before starting the
 * chosen screen.
 */
package com.abc.sdk.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.PrefStore;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.utils.ResUtil;
import com.aipai.recnow.RecNow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Suppresses the lint check for views without the standard framework constructors; both
 * constructors here also need a WindowManager, so the framework cannot inflate this class from
 * XML.
 */
@SuppressLint("ViewConstructor")
public class ControllerMenu extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Measured size of menuView in pixels, filled at the end of updateItemVisibility; both stay 0
     * if initViews fails before that call.
     */
    public int menuHeight;
    public int menuWidth;

    /**
     * Shared by all instances: set before the window is added in show, cleared in hide or when
     * addView throws, so a repeated show or hide returns at once.
     */
    public static boolean isShowing;
    public LinearLayout menuView;
    /*微信商城*/
    ImageView wxstoreImg;
    /*新版本*/
    ImageView newImg;
    /**
     * When set before show, the menu is added as a panel attached to this activity's window token
     * instead of as an overlay window.
     */
    public Activity hostActivity = null;

    /**
     * Reused across show calls; show overwrites size, type, flags, gravity, format and position
     * each time, and setWMParams replaces the whole object.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Remembers whether the aipai item last turned the RecNow toolbar on, so each tap alternates
     * between showing and hiding it.
     */
    private boolean toolbarEnabled = false;

    /**
     * Set only when the menu is built from a FloatControlView; onClick then asks that view to
     * remove its menu before hiding.
     */
    private FloatControlView floatControlView = null;
    Context context;
    WindowManager windowManager;

    public ControllerMenu(Context context, WindowManager windowManager, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.windowManager = windowManager;
        // Publishes this menu as the static instance before inflating, so the most recently
        // constructed menu replaces any earlier one there.
        instance = this;
        initViews();
    }

    public ControllerMenu(View v, WindowManager windowManager) {
        super(v.getContext());
        // The context comes from the given view; only a FloatControlView is kept, so clicks can
        // notify it.
        if (v instanceof FloatControlView) {
            floatControlView = (FloatControlView) v;
        }
        this.context = v.getContext();
        this.windowManager = windowManager;
        instance = this;
        initViews();
    }

    /**
     * Most recently constructed menu; both constructors overwrite it.
     */
    public static ControllerMenu instance;

    /**
     * Menu height in dp, converted to pixels when menuView is added; for example 50 dp becomes 150
     * px at a density of 3.
     */
    public static int menuSize = 50;

    /**
     * Inflates the menu layout, finds each item by resource name through ResUtil, registers this
     * as the click listener and adds the layout to the scroll view before applying visibility
     * rules. Any exception, such as a lookup returning no view, is printed and swallowed, so the
     * fields after the failing step stay null.
     */
    private void initViews() {
        try {
            menuView = (LinearLayout) LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(context,
                    "abc_dragon_menu"), null);

            // 账号管理
            accountItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_account"));
            accountItem.setOnClickListener(this);
            // Starts hidden; updateItemVisibility makes it visible again unless isSingleGame
            // returns true.
            accountItem.setVisibility(LinearLayout.GONE);
            // 修改账号
            modifyAccountItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_modify_account"));
            modifyAccountItem.setOnClickListener(this);
            // Hidden here; updateItemVisibility shows it only for a single game whose
            // account-update flag is 1.
            modifyAccountItem.setVisibility(LinearLayout.GONE);
            // 账号管理img
            accountImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_account_img"));
            // 账号管理text
            accountText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_account_text"));
            //爱拍
            aipaiItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai"));
            aipaiItem.setOnClickListener(this);
            aipaiImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai_img"));
            aipaiText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_aipai_text"));
            // 用户中心
            usercentryItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry"));
            usercentryItem.setOnClickListener(this);
            // 用户中心img
            usercentryImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry_img"));
            // 用户中心text
            usercentryText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_usercentry_text"));
            // 游戏圈：论坛
            bbsItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs"));
            bbsItem.setOnClickListener(this);
            // 游戏圈：论坛img
            bbsImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs_img"));
            // 游戏圈：论坛text
            bbsText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_bbs_text"));
            // 客服
            servicesItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_services"));
            servicesItem.setOnClickListener(this);
            // 消息
            messageItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_message"));
            messageImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_message_img"));
            messageItem.setOnClickListener(this);
            // 客服img
            servicesImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_services_img"));
            // 客服text
            servicesText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_services_text"));
            // 游戏圈
            gamezoneItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone"));
            gamezoneItem.setOnClickListener(this);
            // 游戏圈img
            gamezoneImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone_img"));
            // 游戏圈text
            gamezoneText = (TextView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_gamezone_text"));
            // 微信商城
            wxstoreItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_wxstore"));
            wxstoreImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_wxstore_img"));
            wxstoreItem.setOnClickListener(this);
            // 新版本
            newItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_new"));
            newImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_new_img"));
            newItem.setOnClickListener(this);

            // 排行榜
            rankItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_rank"));
            rankItem.setOnClickListener(this);
            // 成就
            achieveItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_achieve"));
            achieveItem.setOnClickListener(this);
            //分享
            shareItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_share"));
            // updateItemVisibility never touches the share item, so it stays GONE after this line.
            shareItem.setVisibility(LinearLayout.GONE);
            shareItem.setOnClickListener(this);
            //公告
            noticeItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_notice"));
            noticeItem.setOnClickListener(this);
            // 礼包
            giftItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_gift"));
            giftItem.setOnClickListener(this);
            //红包
            redpackageItem = (LinearLayout) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_redpackage"));
            redpackageImg = (ImageView) menuView.findViewById(ResUtil.getId(context, "abc_dragon_item_redpackage_img"));
            redpackageItem.setOnClickListener(this);
            // Height is fixed at menuSize dp while width wraps the items, so items wider than the
            // screen scroll horizontally.
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), menuSize)));

            /**
             * Determine the item should be displayed
             */
            updateItemVisibility();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets each item's visibility from stored SDK values and preferences, then measures menuView
     * unconstrained to record its natural size. It can be run again after settings change; the
     * measured width counts only visible items, because GONE children take no space.
     */
    public void updateItemVisibility() {

        /**
         * Determine the item should be displayed
         */
        Logger.debug("doMeasure() is done");
        // 论坛
        String bbsUrl = SdkBaseInfo.getString(context, "SDK_EXT_DANJI_BBS").trim();

        // The URL is trimmed first, so a value made only of spaces counts as absent and hides the
        // forum item.
        if (bbsUrl == null || "".equals(bbsUrl)) {

            bbsItem.setVisibility(LinearLayout.GONE);

        } else {
            bbsItem.setVisibility(LinearLayout.VISIBLE);
        }
        // 排行榜
        boolean rank = (SdkBaseInfo.getInt(context, "SDK_EXT_DANJI_RANK") != 1);
        if (rank) {
            rankItem.setVisibility(LinearLayout.GONE);
        } else {
            rankItem.setVisibility(LinearLayout.VISIBLE);
        }

        // 成就
        boolean achievement = (SdkBaseInfo.getInt(context, "SDK_EXT_DANJI_ACHIVE") != 1);
        if (achievement) {
            achieveItem.setVisibility(LinearLayout.GONE);
        } else {
            achieveItem.setVisibility(LinearLayout.VISIBLE);
        }

        // 公告
        boolean notice = (SdkBaseInfo.getInt(context, "SDK_EXT_DANJI_BULLETIN") != 1);
        if (notice) {
            noticeItem.setVisibility(LinearLayout.GONE);
        } else {
            noticeItem.setVisibility(LinearLayout.VISIBLE);
        }

        // 礼包
        boolean gift = (SdkBaseInfo.getInt(context, "SDK_EXT_DANJI_GIFT") != 1);
        if (gift) {
            giftItem.setVisibility(LinearLayout.GONE);
        } else {
            giftItem.setVisibility(LinearLayout.VISIBLE);
        }

        // 红包
        String redPaperUrl = SdkBaseInfo.getRedpaperUrl(context);
        // TextUtils.isEmpty treats both null and the empty string as no red-packet URL.
        if (TextUtils.isEmpty(redPaperUrl)) {
            redpackageItem.setVisibility(LinearLayout.GONE);
        } else {
            redpackageItem.setVisibility(LinearLayout.VISIBLE);
        }

        // 客服
        String authTag = SdkBaseInfo.getAuthTag(context).trim();
        // The trimmed tag needs at least two characters, so a one-character value such as "0"
        // hides the service item.
        if (!(authTag == null || "".equals(authTag) || authTag.length() <= 1)) {
            servicesItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            servicesItem.setVisibility(LinearLayout.GONE);
        }

        // 游戏圈
        String gameZoneUrl = SdkBaseInfo.getGameZoneUrl(context).trim();
        if (!(gameZoneUrl == null || "".equals(gameZoneUrl) || gameZoneUrl.length() <= 1)) {
            gamezoneItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            gamezoneItem.setVisibility(LinearLayout.GONE);
        }

        // 消息
        String messageUrl = SdkBaseInfo.getMessageUrl(context).trim();
        // The unread count picks the icon: above 0 gives abc_float_message1, 0 or below gives
        // abc_float_message2; show repeats this so the badge refreshes each time the menu opens.
        int messageUnread = SdkBaseInfo.getMessageUnread(context);
        if (!(messageUrl == null || "".equals(messageUrl) || messageUrl.length() <= 1)) {
            messageItem.setVisibility(LinearLayout.VISIBLE);
            if (messageUnread > 0) {
                messageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message1"));
            } else {
                messageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message2"));
            }
        } else {
            messageItem.setVisibility(LinearLayout.GONE);
        }

        // 用户中心
        String userCenterUrl = SdkBaseInfo.getUserCenterUrl(context).trim();
        int menuUsercenter = SdkBaseInfo.getMenuUserCenter(context);
        // Shown only when the menu flag is 0 and the URL has at least two characters; the
        // single-game check below can still hide it.
        if (menuUsercenter == 0 && !(userCenterUrl == null || "".equals(userCenterUrl) || userCenterUrl.length() <= 1)) {
            usercentryItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            usercentryItem.setVisibility(LinearLayout.GONE);
        }

        // 管理账号
        accountItem.setVisibility(LinearLayout.VISIBLE);

        // 修改帐号-适用于单机游戏
        RealNameSwitch realNameSwitch = new RealNameSwitch();

        int switchFlag = SdkBaseInfo.getInt(context, "SDK_EXT_DANJI_ACCOUNT_UPDATE");
        // Modify account is offered only to single games whose account-update flag equals 1.
        if (realNameSwitch.isSingleGame(context) && switchFlag == 1) {
            modifyAccountItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            modifyAccountItem.setVisibility(LinearLayout.GONE);
        }

        // Runs after the user-center and account rules so it overrides both for single games.
        if (realNameSwitch.isSingleGame(context)){
            usercentryItem.setVisibility(LinearLayout.GONE);
            accountItem.setVisibility(LinearLayout.GONE);
        }

        // 微商城添加
        String wxStore = SdkBaseInfo.getWxStoreUrl(context).trim();
        String wxStoreAppId = SdkBaseInfo.getWxStoreAppId(context).trim();
        // The store item needs a non-empty URL and an app id longer than one character after
        // trimming.
        if (wxStore != null && !"".equals(wxStore) && wxStoreAppId.length() > 1) {
            wxstoreItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            wxstoreItem.setVisibility(LinearLayout.GONE);
        }

        String newUrl = SdkBaseInfo.getNewUrl(context).trim();
        if (newUrl != null && !"".equals(newUrl)) {
            newItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            newItem.setVisibility(LinearLayout.GONE);
        }

        // The aipai item follows a boolean saved in the THIRDSWITCH preferences under key
        // aipaiSwitch.
        if (PrefStore.getBoolean(context, "THIRDSWITCH", "aipaiSwitch")) {
            aipaiItem.setVisibility(LinearLayout.VISIBLE);
        } else {
            aipaiItem.setVisibility(LinearLayout.GONE);
        }


        // UNSPECIFIED specs of size 0 let the layout report its natural width and height
        // regardless of screen size.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        menuView.measure(w, h);
        menuHeight = menuView.getMeasuredHeight();
        menuWidth = menuView.getMeasuredWidth();
        // The red-packet icon uses the variant with a point while SdkSettings.showFloatWindow is
        // true; clicking the red-packet item sets that flag false, so a later update picks the
        // plain icon.
        if (SdkSettings.showFloatWindow) {
            redpackageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_point_redpackage"));
        } else {
            redpackageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_redpackage"));
        }
        setHorizontalScrollBarEnabled(true);
        Logger.debug("Dragon Menu height = " + menuHeight + "，Dragon Menu width = " + menuWidth);

    }

    /**
     * Adds the menu as a window at offset (x, y) from the top-left, unless isShowing says it is
     * already up. On API 26 and above it uses an overlay window; on 23 and 24 without the overlay
     * permission it starts as a toast window and becomes a phone window when the reflective AppOps
     * check reports the op allowed; other levels use a phone window. A non-null hostActivity
     * overrides all of this with a panel bound to that activity's token.
     */
    public void show(int x, int y) {

        if (isShowing) {
            return;
        }
        // Set before addView so a second call returns early; the catch below resets it if addView
        // throws.
        isShowing = true;
        ControllerMenu.this.setVisibility(View.VISIBLE);
        /**
         * 刷新紅點
         */
        int messageUnread = SdkBaseInfo.getMessageUnread(context);
        // isShown() is false until the menu is in the window, so the item's own visibility counts.
        if (messageItem.getVisibility() == View.VISIBLE) {
            if (messageUnread > 0) {
                messageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message1"));
            } else {
                messageImg.setBackgroundResource(ResUtil.getDrawableId(context, "abc_float_message2"));
            }
        }

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The cutout field exists only from API 28, so older levels skip setting it.
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Toast type is the fallback kept when the reflective lookup below throws or
                    // the op is not allowed.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    try {
                        // Reflection reads Context.APP_OPS_SERVICE and calls
                        // AppOpsManager.checkOp; any exception is caught and leaves the toast type
                        // in place.
                        Class<?> clazz = Class.forName("android.content.Context");
                        Field appOpsServiceField = clazz.getDeclaredField("APP_OPS_SERVICE");
                        appOpsServiceField.setAccessible(true);
                        Object appOpsService = appOpsServiceField.get(clazz);
                        if (appOpsService instanceof String) {
                            String appOpsServiceName = (String) appOpsService;
                            Method method = clazz.getMethod("getSystemService", String.class);
                            Object object = method.invoke(getContext(), appOpsServiceName);
                            Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                            // MODE_ALLOWED is read from the class itself so the comparison uses
                            // the platform's own constant.
                            Field modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                            modeAllowedField.setAccessible(true);
                            Method checkOp = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                            // 24 is the app op for SYSTEM_ALERT_WINDOW
                            if ((Integer) checkOp.invoke(object, 24, Binder.getCallingUid(), getContext().getPackageName()) == modeAllowedField.getInt(appOpsClass)) {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            }
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                    } catch (Exception ignored) {
                    }

                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

        }
        // Not focusable and not touch-modal: touches outside the menu reach the windows behind it,
        // and the menu never takes key focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With LEFT and TOP gravity, x and y are offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = x;
        layoutParams.y = y;
        isShowing = true;
        // Runs after the type selection so an attached activity always wins; the decor view must
        // already be attached, or getWindowToken returns null.
        if (hostActivity != null) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.token = hostActivity.getWindow().getDecorView().getWindowToken();
        }

        try {
            windowManager.addView(this, layoutParams);
        } catch (RuntimeException e) {
            // A refused window leaves the menu closed, so a later show tries again.
            isShowing = false;
            throw e;
        }
    }


    /**
     * Clears isShowing first, hides the view and removes it from the window manager; a failed
     * removal, such as for a view never added, is ignored so the flag still ends up false.
     */
    public void hide() {

        if (!isShowing) {
            return;
        }
        isShowing = false;
        ControllerMenu.this.setVisibility(View.GONE);
        if (null != windowManager) {
            try {
                windowManager.removeView(this);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Returns the live params object; changes made to it reach the window only after passing it
     * back through setWMParams.
     */
    public WindowManager.LayoutParams getWMParams() {
        return layoutParams;
    }

    LinearLayout accountItem;
    ImageView accountImg;
    TextView accountText;
    LinearLayout modifyAccountItem;
    LinearLayout usercentryItem;
    ImageView usercentryImg;
    TextView usercentryText;
    LinearLayout gamezoneItem;
    ImageView gamezoneImg;
    TextView gamezoneText;
    LinearLayout bbsItem;
    ImageView bbsImg;
    TextView bbsText;
    LinearLayout servicesItem;
    ImageView servicesImg;
    TextView servicesText;
    LinearLayout aipaiItem;
    ImageView aipaiImg;
    TextView aipaiText;
    LinearLayout messageItem;
    ImageView messageImg;
    LinearLayout wxstoreItem;
    LinearLayout newItem;
    LinearLayout rankItem;
    LinearLayout achieveItem;
    LinearLayout shareItem;
    LinearLayout noticeItem;
    LinearLayout giftItem;
    LinearLayout redpackageItem;
    ImageView redpackageImg;

    private ShareActivity shareActivity;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Each tap first removes the menu from its FloatControlView and hides it, then maps the
     * clicked id to a ViewId by comparing against fresh ResUtil lookups in order, with the first
     * match winning. Most branches start ManagementCenterActivity or ServerCenterActivity with
     * that id as an extra; aipai, rank, achievement, notice and gift return without starting
     * anything, while message and share start their activity themselves and return.
     */
    @Override
    public void onClick(View v) {

        // Default target; branches that switch to ServerCenterActivity build a new intent and set
        // FLAG_ACTIVITY_NEW_TASK again, which startActivity needs when the context is not an
        // activity.
        Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int viewid = v.getId();

        if (floatControlView != null) {
            floatControlView.removeMenu();
        }
        hide();

        ViewId viewId = null;
        if (viewid == ResUtil.getId(context, "abc_dragon_item_bind")) {
            viewId = ViewId.BIND_PHONE_VIEW_ID;

        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_services")) {
            String serviceUrl = SdkBaseInfo.getAuthTag(context).trim();
            intent = new Intent(getContext(), ServerCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A tag beginning with http opens the service view; any other tag uses the
            // customer-service view.
            if (serviceUrl != null && !serviceUrl.equals("") && serviceUrl.startsWith("http")) {
                viewId = ViewId.SERVICE_VIEW_ID;
            } else {
                viewId = ViewId.CUSTOMER_SERVICES_VIEW_ID;
            }

        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_aipai")) {
            // The first tap enables and shows the RecNow toolbar and the next hides it;
            // enableToolbar is called again on every later show.
            if (!toolbarEnabled) {
                RecNow.enableToolbar();
                RecNow.showToolbar();
                toolbarEnabled = true;
            } else {
                RecNow.hideToolbar();
                toolbarEnabled = false;
            }
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_account")) {
            viewId = ViewId.ACCOUNT_MANAGEMENT_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_bbs")) {
            intent = new Intent(getContext(), ServerCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewId = ViewId.BBS_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_wxstore")) {

            intent = new Intent(getContext(), ServerCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewId = ViewId.WEIXIN_STORE_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_new")) {

            viewId = ViewId.NEW_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_message")) {
            // Puts the message view id on the default intent, stores 0 under
            // SDK_EXT_MESSAAGE_IS_NOT_READ and launches directly, then returns so the shared
            // launch code below is skipped.
            intent.putExtra(ServerCenterActivity.VIEW_ID_EXTRA, ViewId.MESSAGE_VIEW_ID.getValue());
            SdkBaseInfo.putInt(context, "SDK_EXT_MESSAAGE_IS_NOT_READ", 0);
            ABCSdkManager.getInstance().hideDragonController(getContext());
            getContext().startActivity(intent);
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_usercentry")) {

            viewId = ViewId.USER_CENTRY_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_gamezone")) {
            viewId = ViewId.GAME_ZONE_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_modify_account")) {
            viewId = ViewId.MODIFY_VIEW_ID;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_rank")) {
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_achieve")) {
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_share")) {
             getContext().startActivity(new Intent(getContext(), ShareActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
             return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_notice")) {
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_gift")) {
            return;
        } else if (viewid == ResUtil.getId(context, "abc_dragon_item_redpackage")) {
            viewId = ViewId.RED_PAPER_VIEW_ID;

            // Clearing this flag makes the next updateItemVisibility pick the plain red-packet
            // icon.
            SdkSettings.showFloatWindow = false;
        }
        // If no branch matched, ManagementCenterActivity still starts, but without a view-id
        // extra.
        if (viewId != null) {
            intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, viewId.getValue());
        }
        // The floating controller is hidden before the activity starts on every path that reaches
        // this point.
        ABCSdkManager.getInstance().hideDragonController(getContext());
        getContext().startActivity(intent);

    }


    /**
     * Replaces the stored params and applies them at once; updateViewLayout requires the menu to
     * be added to windowManager, so call this only between show and hide.
     */
    public void setWMParams(WindowManager.LayoutParams wmParams) {
        layoutParams = wmParams;
        windowManager.updateViewLayout(this, wmParams);
    }


}
