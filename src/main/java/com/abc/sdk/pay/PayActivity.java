/*
 * Hosts the SDK payment screen. The static start overloads store the caller's listener and launch
 * the activity with purchase extras. onCreate copies those extras into a CpPayment and a
 * ChargeConfig, shows a cancelable waiting dialog and runs PayListTask to fetch the charge list
 * off the main thread. When the list arrives it is filtered to supported pay types and sets up the
 * QQ open-pay API if a type-70 entry exists; then either the list layout is built, or, for type 2,
 * an order is requested at once through startDoYysPay. Outcomes reach the game only through the
 * static listener, fed by the callback methods, onBackPressed and the real-name check. WeChat
 * results arrive as app-local broadcasts and QQ results through onOpenResponse.
 */
package com.abc.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.ABCSdkManager;
import com.abc.sdk.RealNameInfo;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.RealNameManager;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.views.TermsView;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.ChargeItem;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.entity.ChargeConfig;
import com.abc.sdk.pay.common.entity.PayListResponse;
import com.abc.sdk.pay.common.entity.Coupon;
import com.abc.sdk.pay.common.entity.CpPayment;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.PayChannels;
import com.abc.sdk.pay.common.entity.ChargeChannel;
import com.abc.sdk.pay.common.entity.OrderIdResponse;
import com.abc.sdk.pay.common.tracking.PayReportThread;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.pay.common.views.PayListView;
import com.abc.sdk.pay.common.views.PayNoticeDialog;
import com.abc.sdk.pay.weixin.WeixinPayView;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;
import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PayActivity extends BaseActivity implements View.OnClickListener, IOpenApiListener {
    /**
     * Static, so start can set it before the activity exists; every result path reads it, and a
     * later start call replaces it for any still-open instance.
     */
    private static ABCPayListener listener;
    /**
     * Only a suffix: onCreate registers the receiver for getPackageName() plus this value, so a
     * sender must prepend the same package name.
     */
    public final static String WEIXIN_RESULT_RECEIVED = ".COM.JSKJ.SDK.ACTION.WEIXIN_RECEIVED";
    private TextView titleTv;// 标题
    private ImageView backIv;// 返回图标
    private LinearLayout leftLl;
    private LinearLayout rightLl;
    private Context mContext;
    /**
     * Set by replaceRight; WeixinReceiver casts it to WeixinPayView to deliver WeChat results, so
     * it must hold that page while a WeChat payment is in progress.
     */
    protected PayPage mCurrentView;
    /**
     * Keys read in onCreate; the start overloads write the same values as literals. None of them
     * writes EXTRA_YUNWA, so onCreate always sees its default of 0.
     */
    public static final String EXTRA_SERVERID = "serverId";
    public static final String EXTRA_CALLBACKINFO = "callBackInfo";
    public static final String EXTRA_ROLEID = "roleId";
    public static final String EXTRA_PROPSID = "propsId";
    public static final String EXTRA_MONEY = "money";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_ROLE = "role";
    public static final String EXTRA_AMOUNT_TYPE = "amountType";
    public static final String EXTRA_GAME_ORDER_ID = "gameOrderId";
    public static final String EXTRA_YUNWA = "yunwa";
    public static final String EXTRA_ROLE_VIP = "roleVip";
    public static final String EXTRA_ROLE_LEVEL = "roleLevel";
    public static final String EXTRA_LISTENER = "listener";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CHARGERESOURCE = "chargeSource";
    public static final String EXTRA_ROLE_POWER = "power";
    public CpPayment cppayment;
    public ChargeItem[] chargeLists;
    public Coupon[] couponList;
    public String currentOrder = null;
    public String helpInfo;
    /**
     * qqOrderId, qqPayMoney and qqPay are not assigned in this class beyond their initial values;
     * onOpenResponse reports whatever they hold when a QQ response arrives.
     */
    public String qqOrderId = null;
    public double qqPayMoney = 0;
    public OrderIdRequest qqPay = null;
    public String qqAppId;
    /**
     * Holds the latest order-id task so the cancel listener in startDoYysPay can cancel it; each
     * call overwrites it.
     */
    public BackgroundTask<OrderIdResponse> getOrderIdSyncTask = null;
    /**
     * Integer.MIN_VALUE marks "no type given", matching the default onCreate passes to
     * getIntExtra; only 1 and 2 change behaviour in this class.
     */
    int type = Integer.MIN_VALUE;
    private PayListTask payListTask;
    /**
     * Set when the user cancels the first waiting dialog; handleChargeListJson checks it so no
     * layout is built after the user has backed out.
     */
    private boolean isCancelDialog = false;
    public Dialog dialog;
    /**
     * Overlay views shown in singleGameContentView, only the top one visible; onBackPressed pops
     * it when the top is a TermsView instead of ending the payment.
     */
    private Stack<BaseView> vStack = new Stack<BaseView>();
    /**
     * Created with the activity so the object unregistered in onDestroy is the same one registered
     * in onCreate.
     */
    private WeixinReceiver weixinreceiveBroadCast = new WeixinReceiver();
    /**
     * Stays null unless the charge list contains a type-70 item; onNewIntent skips QQ handling
     * while it is null.
     */
    private IOpenApi openApi = null;
    private RelativeLayout singleGameContentView = null;

    /**
     * Fetches the charge-list JSON on a background thread with the chargeStyle built in onCreate,
     * then handleChargeListJson decides on the owning activity's layout.
     */
    class PayListTask extends BackgroundTask {

        @Override
        protected Object doInBackground() {
            return fetchChargeListJson();
        }

        protected String fetchChargeListJson() {
            Logger.debug("获取支付列表");
            return LoginApi.getInstance(mContext).requestChargeList(chargeStyle);
        }

        /**
         * Trace: blank JSON leads to fail with the default message; code 3 with message "x" leads
         * to fail("x"); code 0 with no supported items leads to fail with the default message;
         * code 0 with items leads to success or the type-2 fast path.
         */
        protected void handleChargeListJson(String json) {
            // Dismissed first so the spinner goes away on every outcome, including after a user
            // cancel.
            WaitingDialog.dismissDialog(dialog);
            if (isCancelDialog) {
                return;
            }
            StringBuffer msg = new StringBuffer(mContext.getResources().getString(ResUtil.getStringId(mContext, "abc_pay_paylist_fail")));
            BaseResult baseResult;
            if (!StringUtil.isBlank(json)) {
                // The JSON is parsed twice: once as BaseResult only for code and message, then as
                // PayListResponse for the payload.
                baseResult = JsonParser.fromJson(BaseResult.class, json);
                if (baseResult != null && baseResult.code == 0) {
                    PayListResponse payListResponse = JsonParser.fromJsonNamed(PayListResponse.class, json);
                    if (payListResponse != null && !StringUtil.isBlank(payListResponse.getChargeListJson())) {
                        helpInfo = payListResponse.getHelpInfo();
                        Logger.debug(payListResponse.getChargeListJson());
                        // The filter drops pay types this SDK build does not support; if none
                        // remain, the empty array fails the length check and the code falls
                        // through to fail.
                        ChargeItem[] tmpChargeLists = getSupportChargeLists(JsonParser
                                .arrayFromJson(ChargeItem.class, payListResponse.getChargeListJson()));

                        // Coupons are parsed alongside the list and are not checked here; a
                        // missing coupon list does not block payment.
                        couponList = JsonParser.arrayFromJson(Coupon.class, payListResponse.getCouponListJson());

                        if (tmpChargeLists != null && tmpChargeLists.length != 0) {
                            if (null != PayActivity.this) {
                                chargeLists = tmpChargeLists;

                                // 根据后台返回的list中qq支付的appid来实例化qq支付
                                for (int i = 0; i < chargeLists.length; i++) {
                                    if (70 == chargeLists[i].getPayType()) {

                                        qqAppId = chargeLists[i].getAppId();
                                        openApi = OpenApiFactory.getInstance(PayActivity.this,
                                                qqAppId);
                                        openApi.handleIntent(getIntent(), PayActivity.this);
                                    }
                                }
                                // Type 2 skips the list UI and goes straight to ordering through
                                // the first fast-pay channel found; every other type shows the
                                // list.
                                if (type == 2) {
                                    success_fast_pay_first();
                                } else {
                                    success();
                                }
                                // Returning here is the only way to skip fail, so any other path
                                // ends on the error panel.
                                return;
                            }
                        }
                    }
                }
                // Only a server error with a non-empty message replaces the default text; a parse
                // failure (null result) keeps the default.
                if (baseResult != null && baseResult.code != 0 && baseResult.message != null
                        && baseResult.message.length() != 0) {
                    msg.delete(0, msg.length());
                    msg.append(baseResult.message);
                }
            }
            fail(msg.toString());
        }

        @Override
        protected void onPostExecute(Object result) {
            handleChargeListJson((String) result);
        }

        @Override
        public Activity getOwnerActivity() {
            return PayActivity.this;
        }

        /**
         * Left empty because cancellation is already handled through isCancelDialog in
         * handleChargeListJson.
         */
        @Override
        protected void onCancelled() {

        }
    }

      /**
       * Stores the listener, packs the purchase extras and reports a click event after launch.
       * This overload sends no power, game order id, amount type or role VIP/level, so onCreate
       * reads 0 or null for them.
       */
      public static void start(Context mcontext, String serverId, String server, String roleId,
            String role, String propsId, int money, String title, String callBackInfo, int type,
            int chargeSource, ABCPayListener mlistener) {
        Intent intent = new Intent();
        listener = mlistener;
        intent.putExtra("server", server);
        intent.putExtra("serverId", serverId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("role", role);
        intent.putExtra("propsId", propsId);
        intent.putExtra("money", money);
        intent.putExtra("callBackInfo", callBackInfo);
        intent.putExtra("title", title);
        intent.putExtra("roleId", roleId);
        intent.putExtra("type", type);
        intent.putExtra("chargeSource", chargeSource);
        // Required because the caller's context may not be an Activity, and Android only lets a
        // non-Activity context start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mcontext, PayActivity.class);
        mcontext.startActivity(intent);
        // 上报点击支付
        ClickData clickdata = new ClickData("EV-ClickPBPY01", "" + SessionPrefs.getVipLevel(mcontext));
        Point.doCLICK(mcontext, clickdata);
    }

    /**
     * Saves the token to SessionPrefs before launching so it is stored before the charge-list and
     * order requests run.
     */
    public static void start(Context mcontext, String token, String serverId, String server,
            String roleId, String role, String propsId, int money, String title,
            String callBackInfo, int type, int chargeSource, ABCPayListener mlistener) {
        SessionPrefs.saveToken(mcontext, token);
        start(mcontext, serverId, server, roleId, role, propsId, money, title, callBackInfo, type,
                chargeSource, mlistener);
    }

    /**
     * Extended launch that also passes power, the game's order id, amount type, role VIP and role
     * level, which onCreate copies into CpPayment and startDoYysPay sends with the order.
     */
    public static void start(Context mcontext, String serverId, String server, String roleId,
            String role,
            String propsId, int money, String title, String callBackInfo, int type,
            int chargeSource, ABCPayListener mlistener, int power, String gameOrderId,
            String amountType, String roleVip,
            String roleLevel) {
        Intent intent = new Intent();
        listener = mlistener;
        intent.putExtra("server", server);
        intent.putExtra("serverId", serverId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("role", role);
        intent.putExtra("propsId", propsId);
        intent.putExtra("money", money);
        intent.putExtra("callBackInfo", callBackInfo);
        intent.putExtra("title", title);
        intent.putExtra("roleId", roleId);
        intent.putExtra("type", type);
        intent.putExtra("chargeSource", chargeSource);
        intent.putExtra("power", power);
        intent.putExtra("gameOrderId", gameOrderId);
        intent.putExtra("amountType", amountType);
        intent.putExtra("roleLevel", roleLevel);
        intent.putExtra("roleVip", roleVip);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mcontext, PayActivity.class);
        mcontext.startActivity(intent);
        // 上报点击支付
        ClickData clickdata = new ClickData("EV-ClickPBPY01", "" + SessionPrefs.getVipLevel(mcontext));
        Point.doCLICK(mcontext, clickdata);
    }

    /**
     * Token variant of the extended launch: the token is saved first, then the call delegates.
     */
    public static void start(Context mcontext, String token, String serverId, String server,
            String roleId, String role, String propsId, int money, String title,
            String callBackInfo, int type, int chargeSource,
            ABCPayListener mlistener, int power, String gameOrderId, String amountType, String roleVip,
            String roleLevel) {
        SessionPrefs.saveToken(mcontext, token);
        start(mcontext, serverId, server, roleId, role, propsId, money, title, callBackInfo, type,
                chargeSource, mlistener, power, gameOrderId,amountType, roleVip, roleLevel);
    }

    /**
     * Request parameters for the charge-list call; it must be filled in onCreate before
     * payListTask executes, because the task reads it.
     */
    private ChargeConfig chargeStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, and content is only set later in initView, so the
        // window has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = PayActivity.this;
        Intent tmpIntent = getIntent();
        vStack.clear();
        chargeStyle = new ChargeConfig();
        cppayment = new CpPayment();
        cppayment.setServerId(tmpIntent.getStringExtra(EXTRA_SERVERID));
        cppayment.setRoleId(tmpIntent.getStringExtra(EXTRA_ROLEID));
        cppayment.setProductId(tmpIntent.getStringExtra(EXTRA_PROPSID));
        int money = tmpIntent.getIntExtra(EXTRA_MONEY, 0);
        // A missing or non-positive amount becomes 50: money 0 gives amount 50. The customized
        // price below still requires money above 0, so it is not set in that case.
        cppayment.setAmount(money > 0 ? money : 50);
        cppayment.setProductName(tmpIntent.getStringExtra(EXTRA_TITLE));
        cppayment.setServerName(tmpIntent.getStringExtra(EXTRA_SERVER));
        cppayment.setRoleName(tmpIntent.getStringExtra(EXTRA_ROLE));
        cppayment.setExtra(tmpIntent.getStringExtra(EXTRA_CALLBACKINFO));
        cppayment.setYunwa(tmpIntent.getIntExtra(EXTRA_YUNWA, 0));
        cppayment.setAmountType(tmpIntent.getStringExtra(EXTRA_AMOUNT_TYPE));
        cppayment.setCpOrderId(tmpIntent.getStringExtra(EXTRA_GAME_ORDER_ID));
        cppayment.setPower(tmpIntent.getIntExtra(EXTRA_ROLE_POWER, 0));
        cppayment.setRoleVip(tmpIntent.getStringExtra(EXTRA_ROLE_VIP));
        cppayment.setRoleLevel(tmpIntent.getStringExtra(EXTRA_ROLE_LEVEL));
        type = tmpIntent.getIntExtra(EXTRA_TYPE, Integer.MIN_VALUE);
        cppayment.setType(type);
        // Only types 1 and 2 with a positive amount fix the price: type 1 with money 600 sends
        // customized price 600 and the props id; type 0 sends neither.
        if (((type == 1 || type == 2)) && money > 0) {
            chargeStyle.setCustomizedPrice(money);
            chargeStyle.setTelecomPayPropsId(tmpIntent.getStringExtra(EXTRA_PROPSID));
        }
        chargeStyle.setServerId(tmpIntent.getStringExtra(EXTRA_SERVERID));
        chargeStyle.setRoleId(tmpIntent.getStringExtra(EXTRA_ROLEID));
        chargeStyle.setChargeSource(tmpIntent.getIntExtra(EXTRA_CHARGERESOURCE, 0));
        // Cancelling the spinner marks the list result for discarding, stops the task and goes
        // through onBackPressed, which reports failure to the listener and finishes.
        dialog = WaitingDialog.showCancelable(mContext, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelDialog = true;
                payListTask.cancel(true);
                onBackPressed();
            }
        });

        payListTask = new PayListTask();
        payListTask.execute();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + WEIXIN_RESULT_RECEIVED);
        // From Android 13, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinreceiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinreceiveBroadCast, filter);
        }
        currentOrder = null;
    }

    /**
     * 筛选出当前支持的支付方式
     */
    private ChargeItem[] getSupportChargeLists(ChargeItem[] tmpChargeLists) {
        // Null or empty input returns null; input with no supported types returns an empty array.
        // Either one makes handleChargeListJson fail. Server order is kept.
        List<ChargeItem> tempList;
        if (tmpChargeLists != null && tmpChargeLists.length != 0) {
            tempList = new ArrayList<ChargeItem>();
            List<Integer> supported = PayChannels.getSupportedTypes();
            for (ChargeItem gi : tmpChargeLists) {
                // The int pay type is autoboxed, so contains compares Integer values with equals.
                if (supported.contains(gi.getPayType())) {
                    tempList.add(gi);
                }
            }
            return tempList.toArray(new ChargeItem[tempList.size()]);
        }
        return null;
    }

    /**
     * Runs only once the list result is known, from success or fail, so until then only the
     * waiting dialog is shown; titleTv and the panes stay null before it.
     */
    private void initView() {
        setContentView(ResUtil.getLayoutId(mContext, "abc_pay_activity"));
        titleTv = (TextView) findViewById(ResUtil.getId(mContext, "abc_pay_title"));
        titleTv.setText(cppayment.getProductName());
        backIv = (ImageView) findViewById(ResUtil.getId(mContext, "abc_pay_back"));
        leftLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "left"));
        rightLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "right"));
        backIv.setOnClickListener(this);
        singleGameContentView = (RelativeLayout) findViewById(ResUtil.getId(mContext, "abc_dt_img_l"));
    }

    /**
     * Swaps the right pane to one page and records it in mCurrentView, which WeixinReceiver relies
     * on to route WeChat results.
     */
    public void replaceRight(PayPage tmp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mCurrentView = tmp;
        rightLl.removeAllViews();
        rightLl.addView(tmp.getView(), lp);
    }

    /**
     * Builds the layout and shows its error panel with the given text; the user can only leave
     * with back, which reports failure.
     */
    private void fail(String msg) {
        initView();
        LinearLayout paySuccess = (LinearLayout) findViewById(ResUtil.getId(mContext, "abc_pay_list_error"));
        TextView success = (TextView) findViewById(ResUtil.getId(mContext, "abc_pay_error"));
        paySuccess.setVisibility(View.VISIBLE);
        success.setText(msg);
    }

    /**
     * Puts the pay list in the left pane, then checks real-name status only when a charge
     * real-name URL is configured and the switch type is not NOT_NEED.
     */
    private void success() {
        initView();
        PayListView plv = new PayListView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        leftLl.addView(plv.getView(), lp);

        // 判断是否需要实名认证
        final RealNameSwitch rs = new RealNameSwitch();
        rs.load(getBaseContext());
        String chargeRealnameUrl = SdkBaseInfo.getChargeRealnameUrl(this);
        if (chargeRealnameUrl != null && !chargeRealnameUrl.trim().equals("")) {
            if (RealNameSwitch.RealNameType.NOT_NEED != rs.getRealNameType())
                RealNameManager.getInstance().openChargeRealName(this, chargeRealnameUrl, new RealNameManager.RealNameCallback() {
                    @Override
                    public void onResult(boolean success, RealNameInfo realNameInfo) {
                        // Any returned real-name info is pushed to the user listener and the
                        // anti-addiction module, whether or not verification succeeded.
                        if (ABCSdkManager.getInstance().userListener != null) {
                            if (realNameInfo != null)
                                ABCSdkManager.getInstance().userListener.updateReal(realNameInfo);
                        }
                        // 防沉迷数据设置
                        if (realNameInfo != null)
                            AddictionUtil.getInstatnce().updateRealNameInfo(new AddictionRealNameInfo(true, realNameInfo.age));
                        // A failed check only ends the payment when the switch type is MUST; for
                        // other types the list stays usable.
                        if (!success) {
                            if (RealNameSwitch.RealNameType.MUST == rs.getRealNameType()) {
                                PayCallbackInfo cbInfo = new PayCallbackInfo();
                                cbInfo.statusCode = -1;
                                cbInfo.money = 0;
                                cbInfo.desc = getResources().getString(
                                        ResUtil.getStringId(mContext, "abc_pay_fail"));
                                if (listener != null)
                                    listener.onPayFinish(cbInfo);
                                finish();
                            }
                        }
                    }
                });
        }
    }

    /**
     * Kept in a field so the click handler created with it can cancel it.
     */
    PayNoticeDialog successDialog;
    /**
     * Shows the result dialog and reports to the listener when the user taps it, then finishes. If
     * the activity is already finishing, the dialog is skipped and the listener is called at once,
     * so the result is reported on both paths.
     */
    public void callback(final PayCallbackInfo cbInfo) {
        WaitingDialog.dismissDialog(dialog);

        successDialog = new PayNoticeDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.cancel();
                if (listener != null) {
                    listener.onPayFinish(cbInfo);
                }
                PayActivity.this.finish();
            }
        });
        if (!this.isFinishing()) {
            successDialog.show();
        } else if (listener != null) {
            listener.onPayFinish(cbInfo);
        }
    }

    /**
     * Reports the result without a dialog and closes the screen.
     */
    public void callbackNotHint(PayCallbackInfo cbInfo) {
        WaitingDialog.dismissDialog(dialog);
        if (listener != null) {
            listener.onPayFinish(cbInfo);
        }
        this.finish();
    }

    /**
     * Reports the result but leaves the activity and any waiting dialog open; the caller decides
     * when to finish.
     */
    public void callbackSmsFastPay(PayCallbackInfo cbInfo) {
        if (listener != null) {
            listener.onPayFinish(cbInfo);
        }
    }

    /**
     * Synchronized on the activity because task callbacks and dialog cancels also call it. A
     * TermsView on top is just popped; otherwise it reports statusCode -1 with money 0 and closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        synchronized (this) {
            if ((vStack != null && vStack.size() > 0 && vStack.peek() instanceof TermsView)) {
                this.popViewFromStack();
            } else {
                PayCallbackInfo cbInfo = new PayCallbackInfo();
                cbInfo.statusCode = -1;
                cbInfo.money = 0;
                cbInfo.desc = getResources().getString(ResUtil.getStringId(mContext, "abc_pay_fail"));
                if (listener != null)
                    listener.onPayFinish(cbInfo);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Hook from BaseActivity for pages to hide the spinner; it dismisses whatever dialog the field
     * currently holds.
     */
    @Override
    public void cancelWaitingDialog() {
        WaitingDialog.dismissDialog(dialog);
    }

    /**
     * Replaces the dialog field, so later dismiss calls target this newest dialog.
     */
    @Override
    public void showWaitingDialog() {
        dialog = WaitingDialog.show(this);
    }

    /**
     * Posts to the UI thread, so pages and background code can call it from any thread.
     */
    @Override
    public void showToastMsg(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This and the following empty overrides are BaseActivity hooks that do nothing in this
     * activity.
     */
    @Override
    public void showLogoBar(int visibility) {
    }

    /**
     * Visibility is always applied, while a null description keeps the current text; it needs
     * initView to have run, since titleTv is set there.
     */
    @Override
    public void setTitleDesc(int visibility, String titleDesc) {
        titleTv.setVisibility(visibility);
        if (titleDesc != null) {
            titleTv.setText(titleDesc);
        }
    }

    @Override
    public void showTitleSteps(int totalSteps, int currentStep) {
    }

    @Override
    public void setTitleStep1Content(String content) {
    }

    @Override
    public void setTitleStep2Content(String content) {
    }

    @Override
    public void showTitleBar(boolean show) {
    }

    @Override
    public void showBottomBar(boolean show) {
    }

    @Override
    public void showMenuItems(int startIndex, int count) {
    }

    @Override
    public void showTitileCloseButton(boolean show) {
    }

    @Override
    public void showMenuDeal(int startIndex, int count) {
    }

    /**
     * The previous overlay is removed from the container but kept in the stack, so
     * popViewFromStack can show it again.
     */
    @Override
    public void pushViewToStack(BaseView view) {
        if (vStack != null) {
            vStack.add(view);
            singleGameContentView.removeAllViews();
            singleGameContentView.addView(view);
        }
    }

    @Override
    public void popViewFromStackWithUpdatedContent() {
    }

    /**
     * Pops the top view and shows the new top if any; on an empty stack nothing happens.
     */
    @Override
    public void popViewFromStack() {
        if (vStack != null && vStack.size() > 0) {
            vStack.pop();
            singleGameContentView.removeAllViews();
            if (vStack.size() > 0) {
                singleGameContentView.addView(vStack.peek());
            }
        }

    }

    /**
     * Only the back icon is wired to this listener, and it behaves like the system back key.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == ResUtil.getId(mContext, "abc_pay_back")) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            PayDetailView detailView = (PayDetailView) mCurrentView;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the WeChat result code and sign to the current page; when that page is not a
     * WeixinPayView, the cast throws inside the try and the result is only logged.
     */
    private class WeixinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg) {
            String app_sign = arg.getExtras().getString("APP_SIGN");
            int resultcode = arg.getExtras().getInt("RESULT");
            try {
                Logger.log("=======WeixinReceiveBroadCast========resultCode:" + resultcode);
                ((WeixinPayView) mCurrentView).onPayResult(resultcode, app_sign);
            } catch (Exception e) {
                Logger.log("not weinxinPayView");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in onCreate and dismisses any open dialog so its window
     * does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (weixinreceiveBroadCast != null) {
            unregisterReceiver(weixinreceiveBroadCast);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        Logger.log("pay Activity finished ooooooooo");
    }

    /**
     * Stores the new intent so getIntent returns it and, once QQ pay is set up, lets openApi parse
     * it, which calls onOpenResponse for QQ results.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (intent != null)
            if (openApi != null) {
                openApi.handleIntent(intent, this);
            }
        super.onNewIntent(intent);
    }

    /**
     * Counts only a successful PayResponse not paid through WeChat as success: it records
     * complete/"0", reports in the background and shows the result dialog. Every other case
     * records cancel/"-1", shows a toast, reports and leaves the screen open for another try.
     */
    @Override
    public void onOpenResponse(BaseResponse response) {
        Logger.log(" apiName:" + response.apiName + " isSucess:"
                + response.isSuccess() + " retCode:" + response.retCode
                + " retMsg:" + response.retMsg);
        PayRecord payRecord = new PayRecord();
        payRecord.setOrderId(qqOrderId);
        payRecord.setChargeType(70);
        if (null != response) {
            if (response instanceof PayResponse) {
                PayResponse payResp = (PayResponse) response;
                if (payResp.isSuccess() && !payResp.isPayByWeChat()) {
                    payRecord.setResultCode("0");
                    payRecord.setStatus("complete");
                    PayCallbackInfo cbInfo = new PayCallbackInfo();
                    cbInfo.statusCode = 0;
                    cbInfo.money = qqPayMoney;
                    cbInfo.desc = getResources().getString(
                            ResUtil.getStringId(PayActivity.this, "abc_pay_success_des"));
                    PayReportThread p = new PayReportThread(PayActivity.this, qqPay,
                            payRecord);
                    p.start();
                    callback(cbInfo);
                } else {
                    payRecord.setStatus("cancel");
                    payRecord.setResultCode("-1");
                    showToastMsg(getResources().getString(
                            ResUtil.getStringId(PayActivity.this, "abc_pay_fail")));

                    PayReportThread p = new PayReportThread(PayActivity.this, qqPay,
                            payRecord);
                    p.start();
                }
            } else {
                payRecord.setStatus("cancel");
                payRecord.setResultCode("-1");
                showToastMsg(getResources().getString(
                        ResUtil.getStringId(PayActivity.this, "abc_pay_fail")));

                PayReportThread p = new PayReportThread(PayActivity.this, qqPay, payRecord);
                p.start();
            }
        } else {
            payRecord.setStatus("cancel");
            payRecord.setResultCode("-1");
            showToastMsg(getResources().getString(
                    ResUtil.getStringId(PayActivity.this, "abc_pay_fail")));

            PayReportThread p = new PayReportThread(PayActivity.this, qqPay, payRecord);
            p.start();
        }
    }

    /**
     * Builds an order request from cppayment with the given charge type and channel, sends it on a
     * background thread, and shows a cancelable spinner. With isRetry2PayFace true, a failure with
     * a message, a network error or a cancel ends the payment through onBackPressed; with it
     * false, the screen stays open.
     */
    @SuppressWarnings("rawtypes")
    public void startDoYysPay(final ChargeChannel tmpChannel, final int type, final boolean isRetry2PayFace) {
        Logger.debug("Start to do YYS payment");
        getOrderIdSyncTask = new BackgroundTask() {
            OrderIdRequest request = null;

            protected OrderIdResponse requestOrderId() {
                request = new OrderIdRequest();
                request.setServerId(cppayment.getServerId());
                request.setChargeType(type);
                request.setServerName(cppayment.getServerName());
                request.setRoleName(cppayment.getRoleName());
                request.setExtra(cppayment.getExtra());
                request.setRoleId(cppayment.getRoleId());
                request.setChannelId(tmpChannel.channelId);
                request.setCpOrderId(cppayment.getCpOrderId());
                request.setYunwa(cppayment.getYunwa());
                request.setAmountType(cppayment.getAmountType());
                request.setProductId(cppayment.getProductId());
                request.setPower(cppayment.getPower());
                request.setRoleVip(cppayment.getRoleVip());
                request.setRoleLevel(cppayment.getRoleLevel());

                return LoginApi.getInstance(mContext).requestOrderId(request, tmpChannel);
            }

            protected void handleOrderId(OrderIdResponse rsp) {
                // Trace: a null response toasts a network error; code 0 returns with the screen
                // open; code 5 with an empty message returns silently; code 5 with message "x"
                // toasts "x" and, only if isRetry2PayFace is true, goes back.
                WaitingDialog.dismissDialog(dialog);
                if (rsp != null) {
                    if (rsp.code == 0) {
                        String tmpOrderId = rsp.orderId;
                        if (tmpOrderId != null && !"".equals(tmpOrderId) && type != 25) {
                            return;
                        }
                        return;
                    }
                    if (rsp.message == null || "".equals(rsp.message)) {
                        return;
                    }
                    showToastMsg(rsp.message);
                    if (!isRetry2PayFace) {
                        return;
                    }
                } else {
                    showToastMsg(ResourceHelper.getString(mContext,
                            ResUtil.getStringId(PayActivity.this.mContext, "abc_netwrok_error")));
                    if (!isRetry2PayFace) {
                        return;
                    }
                }
                onBackPressed();
            }

            @Override
            protected Object doInBackground() {
                return requestOrderId();
            }

            @Override
            protected void onCancelled() {
                Logger.debug("Getting orderid cancelled.");
            }

            @Override
            protected void onPostExecute(Object rsp) {
                handleOrderId((OrderIdResponse) rsp);
            }

            @Override
            public Activity getOwnerActivity() {
                return PayActivity.this;
            }
        };

        getOrderIdSyncTask.execute();
        // Shown after execute and stored in dialog, which handleOrderId dismisses when the request
        // completes.
        dialog = WaitingDialog.showCancelable(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The null check covers a cancel before the task field is set; only the retry mode
                // also leaves the screen.
                if (getOrderIdSyncTask != null) {
                    getOrderIdSyncTask.cancel(true);
                    if (isRetry2PayFace) {
                        PayActivity.this.onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Fast path for type 2: the last item with pay type 25, 26 or 28 sets type_really, and
     * tempChannel is the first channel of the last such item that has channels. Example: items 25
     * (channels A, B), 40, 28 (channel C) call startDoYysPay(C, 28, true).
     */
    void success_fast_pay_first() {
        ChargeItem[] list = chargeLists;
        ChargeItem queen = null;
        ChargeChannel tempChannel = null;
        // Equals Integer.MIN_VALUE, the same "no type" sentinel as the type field.
        int type_really = -2147483648;
        for (int i = 0; i < list.length; i++) {
            queen = list[i];
            // The local type shadows the field of the same name for the rest of the loop.
            int type = queen.getPayType();

            if (type == 25 || type == 26 || type == 28) {
                if (queen.channels != null && queen.channels.size() > 0) {
                    tempChannel = queen.channels.get(0);

                }
                type_really = type;
            }

        }
        // With no matching item or no channel, the normal pay list is shown instead.
        if (type_really != -2147483648 && tempChannel != null) {
            startDoYysPay(tempChannel, type_really, true);
        } else {
            success();
        }
    }
}
