/*
 * Runs the QR-code payment flow for a pay-detail view. A confirm click validates the amount and
 * starts an anonymous BackgroundTask that builds an OrderIdRequest and requests an order. For a
 * pending order that carries a QR code, it opens WebViewActivity with a main-thread handler. That
 * handler turns any message it receives into a PayRecord and calls pay(): status "0" when the text
 * equals "success" ignoring case, "-1" otherwise. orderNo, payOrder and the waiting dialog are
 * shared by the task, its cancel listener and the handler, so orderNo must be set before the page
 * opens.
 */
package com.abc.sdk.pay.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.Callback;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.WebViewActivity;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.utils.ResUtil;

public class ChargeDialog extends PayDetailView implements View.OnClickListener {

    /**
     * The request in flight; the waiting dialog's cancel listener cancels it, and its onCancelled
     * then dismisses the dialog.
     */
    public BackgroundTask<String> chargeTask = null;
    /**
     * Order id from the last successful order response; the handler copies it into each PayRecord,
     * so it is still null if a message arrives before any order.
     */
    private String orderNo = null;
    private Handler handler = null;
    private Callback helper = null;

    public ChargeDialog(PayActivity activity, int orientation) {
        super(activity, orientation);
        // Bound to the main Looper explicitly, so results are handled on the UI thread whichever
        // thread sends them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be non-null: it is logged and compared through toString(), and a
                // null would throw NullPointerException.
                Logger.log(msg.obj.toString());

                Boolean success = false;
                PayRecord item = new PayRecord();
                item.setOrderId(orderNo);
                item.setChargeType(chargeItem.getPayType());

                String message = msg.obj.toString();
                item.setResultMessage(message);
                // The comparison ignores case; for example "SUCCESS" gives status "0" and
                // success=true, while any other text gives "-1" and success=false.
                if (message.equalsIgnoreCase("success")) {
                    item.setStatus("0");
                    success = true;
                } else {
                    item.setStatus("-1");
                }

                pay(payOrder, item, success);

            }
        };
    }

    /**
     * Does nothing for a null or empty QR string; otherwise starts WebViewActivity with the
     * handler, the URL, the merchant pay type, the current orderNo and chargeType.
     */
    public void openQrCodePage(QrCodeResp qrCodeResp) {
        String url = qrCodeResp.getQrCode();
        if (url == null || url.equals("")) {
            return;
        }
        WebViewActivity.startWithOrder(activity, handler, 1, url, cpPayment.getPayType(), 1, orderNo, chargeType);
    }

    @Override
    public void afterViewCreated() {
        initViews();
    }

    public void initViews() {

        confirmButton.setOnClickListener(this);
        chargeMoneyImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            showCouponDialog();

        } else if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {
            submitCharge();

        }
    }

    /**
     * 提交订单
     */
    void submitCharge() {
        // Any exception thrown while building or starting the task, or while showing the dialog,
        // prints its stack trace and shows the amount-format toast instead.
        boolean result = validateAmount();
        if (result)
            try {
                chargeTask = new BackgroundTask() {
                    @Override
                    public Activity getOwnerActivity() {
                        return activity;
                    }

                    @Override
                    protected Object doInBackground() {
                        return requestCharge();
                    }

                    @Override
                    protected void onCancelled() {
                        WaitingDialog.dismissDialog(dialog);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        handleChargeResult((String) result);
                    }

                    // Uses the dialog's chargeType rather than chargeItem's pay type for the order
                    // request; payOrder is replaced on every call, and a non-numeric amount makes
                    // parseDouble throw.
                    protected String requestCharge() {
                        payOrder = new OrderIdRequest();
                        payOrder.setCpOrderId(cpPayment.getCpOrderId());
                        payOrder.setChargeType(chargeType);
                        payOrder.setRoleId(cpPayment.getRoleId());
                        payOrder.setServerId(cpPayment.getServerId());
                        payOrder.setUserId(cpPayment.getUserId());
                        payOrder.setChannel(cpPayment.getChannel());
                        payOrder.setExtra(cpPayment.getExtra());
                        payOrder.setAmount(Double.parseDouble(moneyEdit.getText().toString()));
                        payOrder.setCallbackUrl(cpPayment.getCallbackUrl());
                        payOrder.setNotifyUrl(cpPayment.getNotifyUrl());
                        payOrder.setProductName(cpPayment.getProductName());
                        payOrder.setProductId(cpPayment.getProductId());
                        payOrder.setSign(cpPayment.getSign());
                        payOrder.setAppId(cpPayment.getAppId());
                        if (selectedCoupon != null) {
                            payOrder.setCouponId(selectedCoupon.getId());
                        }

                        return LoginApi.getInstance(activity).requestOrder(payOrder);
                    }

                    protected void handleChargeResult(String result) {

                        // The waiting dialog is dismissed first, so every outcome below leaves it
                        // closed, including a null OrderResponse.
                        WaitingDialog.dismissDialog(dialog);

                        String message = null;

                        if (!StringUtil.isBlank(result)) {

                            BaseResult base = (BaseResult) JsonParser.fromJson(BaseResult.class, result);
                            // A failed parse or a nonzero code shows the server message when it is
                            // non-empty, else the QR charge error string.
                            if (base == null || base.code != 0) {

                                if (base != null && base.message != null && !"".equals(base.message))
                                    message = base.message;
                                else
                                    message = ResourceHelper.getString(activity, ResUtil.getStringId(activity,
                                            "abc_qrcode_charge_err"));
                            } else {
                                OrderResponse resp = (OrderResponse) JsonParser.fromJsonNamed(OrderResponse.class,
                                        result);

                                if (resp == null)
                                    return;

                                setCurrentOrder(resp.getOrderId());

                                orderNo = resp.getOrderId();

                                // Pays directly with success=true when the amount parses to 0 or
                                // the server status is "success"; for example "0.00" becomes 0.0
                                // and takes this branch.
                                if (Double.parseDouble(getPayAmount()) == 0 || resp.getStatus().equals("success")) {
                                    PayRecord item = new PayRecord();
                                    item.setOrderId(orderNo);
                                    item.setChargeType(chargeItem.getPayType());
                                    item.setStatus("0");
                                    pay(payOrder, item, true);
                                    if (resp.getStatus().equals("success"))
                                        Toast.makeText(activity,
                                                ResourceHelper.getString(activity,
                                                        ResUtil.getStringId(activity, "abc_pay_success_des_virtual")),
                                                Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // A pending order needs a non-empty QR code; openQrCodePage
                                    // repeats the same check, and without a code the QR charge
                                    // error is shown.
                                    QrCodeResp qrCodeResp = resp.getQrCodeResp();

                                    if (qrCodeResp != null && qrCodeResp.getQrCode() != null
                                            && !qrCodeResp.getQrCode().equals("")) {
                                        openQrCodePage(qrCodeResp);
                                        return;
                                    }

                                    message = ResourceHelper.getString(activity, ResUtil.getStringId(activity,
                                            "abc_qrcode_charge_err"));
                                }
                            }
                        } else {
                            // A blank response string is treated as a network error.
                            message = ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_netwrok_error"));
                        }
                        // Every path that did not return earlier shows exactly one toast with the
                        // chosen message.
                        activity.showToastMsg(message);
                    }
                };

                // The task starts before the cancelable waiting dialog appears; cancelling that
                // dialog calls cancel(true) on the task.
                chargeTask.execute();
                dialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        if (chargeTask != null)
                            chargeTask.cancel(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                PayToast.show(activity, activity.getResources().getString(
                        ResUtil.getStringId(activity, "abc_pay_paymoney_not_format")));
            }
    }
}
