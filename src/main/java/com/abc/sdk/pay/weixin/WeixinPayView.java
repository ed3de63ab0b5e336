/*
 * Creates a payment order on the server, starts the payment by one of several routes, and turns
 * each outcome into a reported PayRecord plus an activity callback. createOrder builds the
 * OrderIdRequest in a background task, and handleCharge either finishes at once or passes a
 * WeixinCharge to launchCharge. launchCharge chooses a web view, a PayWebHelper page or the
 * installed app. Web and polling results come back as strings through the main-thread handler,
 * while app results come through onPayResult. tradeNo and payOrder are set during order creation
 * and are read by every later step.
 */
package com.abc.sdk.pay.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.Callback;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.WebViewActivity;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayReportThread;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.utils.PayWebHelper;
import com.abc.sdk.utils.ResUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeixinPayView extends PayDetailView implements View.OnClickListener {
    /**
     * Order-creation task, kept in a field so the waiting dialog's cancel listener can cancel it.
     */
    public BackgroundTask<WeixinChargeResp> chargeTask = null;

    /**
     * Server order id taken from the last successful charge reply and stamped on every PayRecord,
     * so a result that arrives before one exists carries null.
     */
    private String tradeNo = null;

    /**
     * Set by launchCharge and read by the polling task for its query URL, so launchCharge must run
     * before any status query.
     */
    private WeixinCharge charge = null;

    private PayActivity payActivity = null;

    /**
     * At most one status query is live at a time, because starting a new one cancels the one held
     * here.
     */
    private BackgroundTask<String> pendingQuery;

    private Handler handler = null;

    private PayWebHelper launcher = null;

    /**
     * Created only on the pay-URL path for charge types 222 and 223. Its finish starts a status
     * query, and handleStatus dismisses it.
     */
    private Callback loadingDialog = null;

    public WeixinPayView(PayActivity activity, int chargeType) {
        super(activity, chargeType);
        payActivity = activity;

        // Receives what=1 result strings from WebViewActivity, PayWebHelper and status polling on
        // the main thread. msg.obj must be non-null, because toString is called on it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.log(msg.obj.toString());

                Boolean paid = false;
                String orderID = tradeNo;

                PayRecord record = new PayRecord();
                record.setOrderId(orderID);
                record.setChargeType(chargeItem.getPayType());

                String msgStr = msg.obj.toString();

                record.setResultMessage(msgStr);

                // Only the text "success", in any letter case, counts as paid. "fail" and any
                // other text take the failure path with status "-1".
                if (msgStr.equalsIgnoreCase("success")) {
                    record.setStatus("0");
                    paid = true;
                    pay(payOrder, record, paid);
                } else {
                    record.setStatus("-1");

                    notifyPayFailed(payOrder, record);
                }
            }
        };
    }

    /**
     * Reports the failed record on its own thread, then calls back to the activity with status -1,
     * zero money and the generic failure text, using the callback variant without a hint.
     */
    private void notifyPayFailed(OrderIdRequest order, PayRecord record) {
        PayReportThread reporter = new PayReportThread(payActivity, order, record);
        reporter.start();

        PayCallbackInfo info = new PayCallbackInfo();
        info.statusCode = -1;
        info.money = 0;
        info.desc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_pay_fail"));
        payActivity.callbackNotHint(info);
    }


    /**
     * Runs one query of the charge's query URL off the main thread and posts "success" or "fail"
     * to the handler. The method is synchronized so two callers cannot both replace pendingQuery
     * at once.
     */
    private synchronized void startStatusPolling() {
        try {
            if (pendingQuery != null) {
                pendingQuery.cancel(true);
                pendingQuery = null;
            }

            pendingQuery = new BackgroundTask<String>() {

                @Override
                protected String doInBackground() {
                    String url = charge.getQueryUrl();
                    // An empty or missing query URL yields null, and handleStatus turns that into
                    // "fail".
                    if (url == null || url.equals(""))
                        return null;

                    // Query the payment status, trying up to three times while the server does not answer 200
                    int retryCount = 0;
                    String jsonRes = null;
                    HttpURLConnection conn = null;
                    InputStreamReader isr = null;
                    try {

                        // A non-200 answer counts one retry and waits a second, so three non-200
                        // answers end with jsonRes still null. An exception while connecting or
                        // reading leaves the loop at once, without a retry.
                        while (retryCount < 3) {
                            URL uri = new URL(url);
                            conn = (HttpURLConnection) uri.openConnection();
                            int rspCode = conn.getResponseCode();
                            if (rspCode != HttpURLConnection.HTTP_OK) {
                                retryCount++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt during the wait ends the query with a null
                                    // result.
                                    return null;
                                }
                                continue;
                            }

                            isr = new InputStreamReader(conn.getInputStream());
                            BufferedReader in = new BufferedReader(isr);
                            StringBuffer responseBuffer = new StringBuffer();
                            String line = null;
                            while ((line = in.readLine()) != null) {
                                responseBuffer.append(line);
                            }
                            jsonRes = responseBuffer.toString();
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null)
                            conn.disconnect();

                        if (isr != null) {
                            try {
                                isr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return jsonRes;
                }

                // Dismisses both dialogs, then maps the body to a message: a body containing
                // "success" in any case posts "success", and a null or other body posts "fail".
                // For example, {"state":"SUCCESS"} gives "success", and three non-200 answers give
                // null, which gives "fail".
                protected void handleStatus(String result) {

                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    WaitingDialog.dismissDialog(dialog);

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = "fail";
                    if (result != null) {
                        if (result != null && result.toLowerCase().contains("SUCCESS".toLowerCase())) {
                            msg.obj = "success";
                        }

                    }

                    handler.sendMessage(msg);

                }

                @Override
                protected void onPostExecute(String result) {
                    handleStatus(result);
                }

                // A cancelled query posts nothing, so the handler gets no result for it.
                @Override
                protected void onCancelled() {
                }

                @Override
                public Activity getOwnerActivity() {
                    return payActivity;
                }

            };

            pendingQuery.execute();

            // The waiting dialog is shown after execute. Its cancel listener is empty, so
            // cancelling it leaves the query running.
            dialog = WaitingDialog.showCancelable(payActivity, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        } catch (Exception e) {
            // A failure while setting up still posts "fail", so the handler runs the normal
            // failure path and reports the record.
            e.printStackTrace();
            dialog.cancel();

            PayToast.show(payActivity, payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_pay_paymoney_not_format")));

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = "fail";

            handler.sendMessage(msg);
        }
    }


    /**
     * Result entry for the installed-app flow. It is paid only when errCode is 26000 and transId
     * matches the fixed value exactly, ignoring case. Code -2 shows its own message, and every
     * other code, including -1 from the install prompt, shows the generic failure text. The record
     * is reported in every case.
     */
    public void onPayResult(int errCode, String transId) {
        Boolean paid = false;

        PayRecord record = new PayRecord();
        record.setOrderId(tradeNo);
        record.setChargeType(chargeItem.getPayType());
        record.setResultMessage(errCode + "");

        if (errCode == 26000 && transId.equalsIgnoreCase("1377F0FA5EF583AC01E7158E09051BF6")) {
            paid = true;
            record.setStatus("0");
        } else {
            record.setStatus("-1");
        }

        if (paid) {
            PayCallbackInfo info = new PayCallbackInfo();
            info.statusCode = 0;
            // The amount is read again from the edit box, so it reflects the field's current text.
            info.money = Double.parseDouble(moneyEdit.getText().toString());
            info.desc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_pay_success_des"));
            payActivity.callback(info);

        } else {

            if (errCode == -2)
            {
                showMessage(payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_cannot_do_weixin_pay_info")));
            } else {
                showMessage(payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_pay_fail")));
            }
        }
        PayReportThread reporter = new PayReportThread(payActivity, payOrder, record);
        reporter.start();
    }

    /**
     * Tries the routes in order. A non-empty chargeUrl opens WebViewActivity. Otherwise a
     * non-empty payUrl opens PayWebHelper. Otherwise the installed app is used, or an install
     * prompt appears. The first two routes report through the handler with what=1. The charge is
     * stored first so a later status query can read its query URL.
     */
    public void launchCharge(WeixinCharge charge) {
        String chargeUrl = charge.getChargeUrl();

        this.charge = charge;
        if (chargeUrl != null && !chargeUrl.equals("")) {
            WebViewActivity.startWithOrder(payActivity, handler, 1, chargeUrl, cpPayment.getNotifyUrl(), 1, tradeNo, 22);
            return;
        } else {
            String url = charge.getPayUrl();
            if (url != null && !url.equals("")) {
                PayWebHelper launcher = new PayWebHelper(payActivity, true, charge.getChargeType(), charge.getExtraData());
                // For charge types 222 and 223, a loading dialog is shown before the page opens.
                // When it finishes, cancelled or not, retryStatusQuery starts a status query.
                if (223 == charge.getChargeType() || 222 == charge.getChargeType()) {
                    loadingDialog = new Callback(payActivity, new Callback.LoadingDialogListener() {

                        @Override
                        public void onFinish(boolean isCancel) {
                            retryStatusQuery();
                        }

                    });

                    loadingDialog.show();
                }
                launcher.open(url, handler, 1);
                return;
            }

            // Without the app, the user chooses between installing it and cancelling. Cancelling
            // reports failure through onPayResult(-1, "").
            if (!WeixinApkHelper.isWeixinInstalled(payActivity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(payActivity);
                builder.setMessage(payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_isinsatll_winxinapk")));
                builder
                        .setPositiveButton(payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_confirm")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        WeixinApkHelper.installWeixin(payActivity);
                                        dialog.dismiss();
                                    }
                                });
                builder.setNegativeButton(payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_cancel")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                onPayResult(-1, "");
                            }
                        });
                builder.show();
            } else {
                WeixinApkHelper.startPay(payActivity, charge);
            }
        }
    }

    @Override
    public void afterViewCreated() {
        initViews();
    }

    public void initViews() {
        confirmButton.setOnClickListener(this);
        chargeMoneyImg.setOnClickListener(this);
    }

    /**
     * Returns early when validateAmount fails. Otherwise it sends the order request in the
     * background, behind a cancelable waiting dialog whose cancel stops the task.
     */
    void createOrder() {
        if (!validateAmount()) {
            return;
        }

        try {
            chargeTask = new BackgroundTask<WeixinChargeResp>() {
                protected WeixinChargeResp doInBackground() {
                    // payOrder is replaced on every attempt, and all later records, reports and
                    // callbacks use this latest request.
                    payOrder = new OrderIdRequest();

                    payOrder.setCpOrderId(cpPayment.getCpOrderId());
                    payOrder.setChargeType(chargeType);
                    payOrder.setServerId(cpPayment.getServerId());
                    payOrder.setServerName(cpPayment.getServerName());
                    payOrder.setRoleId(cpPayment.getRoleId());
                    payOrder.setRoleName(cpPayment.getRoleName());
                    payOrder.setExtra(cpPayment.getExtra());
                    payOrder.setAmount(Double.parseDouble(moneyEdit.getText().toString()));
                    payOrder.setProductId(cpPayment.getProductId());
                    payOrder.setProductName(cpPayment.getProductName());
                    payOrder.setProductCount(cpPayment.getProductCount());
                    payOrder.setUserId(cpPayment.getUserId());
                    payOrder.setProductDesc(cpPayment.getProductDesc());
                    payOrder.setAppId(cpPayment.getAppId());

                    // A coupon id is attached only when a coupon has been chosen.
                    if (selectedCoupon != null) {
                        payOrder.setCouponId(selectedCoupon.getId());
                    }
                    return LoginApi.getInstance(payActivity).requestWeixinCharge(payOrder);

                }

                // A null result means the request failed and shows a network error. A non-zero
                // code shows the server message, if one is given. Code 0 stores the order id, then
                // either finishes or launches the charge.
                protected void handleCharge(WeixinChargeResp result) {
                    WaitingDialog.dismissDialog(dialog);

                    if (result != null) {
                        if (result.code == 0) {
                            tradeNo = result.orderId;
                            setCurrentOrder(tradeNo);
                            // A zero amount or an already-paid order completes through pay with
                            // status "0" and launches nothing. For example, amount "0" with
                            // payStatus "" completes without the toast, because the toast is shown
                            // only for payStatus "success".
                            if (Double.parseDouble(getPayAmount()) == 0 || result.payStatus.equals("success")) {
                                PayRecord record = new PayRecord();
                                record.setOrderId(tradeNo);
                                record.setChargeType(chargeItem.getPayType());
                                record.setStatus("0");
                                pay(payOrder, record, true);
                                if (result.payStatus.equals("success")) {
                                    Toast.makeText(payActivity,
                                            ResourceHelper.getString(payActivity, ResUtil.getStringId(payActivity, "abc_pay_success_des_virtual")),
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Every other successful reply is wrapped with this view's charge
                                // type and launched.
                                WeixinCharge charge = new WeixinCharge(result, chargeType);
                                launchCharge(charge);
                            }
                        } else {
                            if (result.message != null && !"".equals(result.message)) {
                                payActivity.showToastMsg(result.message);
                            }
                        }
                    } else {
                        payActivity.showToastMsg(ResourceHelper.getString(payActivity, ResUtil.getStringId(payActivity, "abc_netwrok_error")));
                    }
                }

                @Override
                public Activity getOwnerActivity() {
                    return payActivity;
                }

                @Override
                protected void onPostExecute(WeixinChargeResp result) {
                    handleCharge(result);
                }

                @Override
                protected void onCancelled() {
                }

            };

            chargeTask.execute();

            dialog = WaitingDialog.showCancelable(payActivity, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (chargeTask != null)
                        chargeTask.cancel(true);
                }
            });

        } catch (Exception e) {
            // Any failure while creating or starting the task, or showing its dialog, is shown as
            // the amount-format toast.
            e.printStackTrace();
            PayToast.show(payActivity, payActivity.getResources().getString(ResUtil.getStringId(payActivity, "abc_pay_paymoney_not_format")));
        }
    }

    /**
     * Only charge types 222 and 223 poll for status, and other types ignore the call.
     */
    public void retryStatusQuery() {
        if (222 == chargeType || 223 == chargeType) {
            startStatusPolling();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResUtil.getId(payActivity, "abc_pay_chargemoney")) {
            showCouponDialog();
        } else if (id == ResUtil.getId(payActivity, "abc_paydetail_confirm")) {
            createOrder();
        }
    }

}
