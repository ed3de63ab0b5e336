/*
 * Runs the Alipay app-payment flow for a pay-detail view. A confirm click validates the amount,
 * shows a waiting dialog and starts OrderTask, which builds an OrderIdRequest from the merchant
 * payment data and asks the server for an order. When the order still needs payment, AlipayThread
 * hands the returned pay info to the Alipay PayTask off the main thread and posts the raw result
 * string to payHandler. The handler turns that string into a PayRecord and either reports a
 * failure or calls pay() with a success flag. orderNo and the inherited payOrder are shared by
 * these steps, so the order request must finish before the thread and handler read them.
 */
package com.abc.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayReportThread;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.utils.ResUtil;
import com.alipay.sdk.app.PayTask;

public class AlipayPayDialog extends PayDetailView implements View.OnClickListener {

    /**
     * Tags the Alipay results posted to payHandler; for a non-empty result the handler only acts
     * when the message carries this value.
     */
    private static final int ALIPAY_MSG = 1;
    /**
     * Server order id of the current attempt, set in handleOrderResult before AlipayThread starts
     * and copied into every PayRecord the handler builds.
     */
    private String orderNo;
    private OrderTask orderTask;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog, and
     * results posted from AlipayThread are handled there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            // A null or empty result from PayTask shows the pay-fail string and reports a record
            // with result code "exception" and status "-1", but pay() is not called.
            if (data == null || data.length() == 0) {
                int strid = ResUtil.getStringId(activity, "abc_pay_fail");
                showMessage(activity.getResources().getString(strid));

                PayRecord item = new PayRecord();
                item.setOrderId(orderNo);
                item.setChargeType(chargeItem.getPayType());
                item.setResultCode("exception");
                item.setStatus("-1");
                new PayReportThread(activity, payOrder, item).start();
                return;
            }

            PayResult payResult = new PayResult((String) msg.obj);
            switch (msg.what) {
                case ALIPAY_MSG:

                    Boolean success = false;

                    // 商户网站支付信息记录
                    PayRecord item = new PayRecord();
                    item.setOrderId(orderNo);
                    item.setChargeType(chargeItem.getPayType());
                    item.setResultCode(payResult.resultStatus);

                    // Either of these two codes sets the record status to "0" and passes
                    // success=true to pay(); for example "9000" gives status "0" and success true.
                    if (payResult.resultStatus.equals("9000") || payResult.resultStatus.equals("8000")) {

                        item.setStatus("0");
                        success = true;
                    } else {

                        item.setStatus("-1");

                        // Code "6001" skips pay() entirely: notifyPayFailed reports the record and
                        // sends a failure callback instead. Any other failing code falls through
                        // to pay() with success=false.
                        if (payResult.resultStatus.equals("6001")) {
                            notifyPayFailed(payOrder, item);
                            break;
                        }
                    }

                    pay(payOrder, item, success);
                    break;
            }
        }
    };

    public AlipayPayDialog(PayActivity activity, int orientation) {
        super(activity, orientation);
    }

    /**
     * Reports the record on a PayReportThread, then sends the activity a callback through
     * callbackNotHint with status -1, money 0 and the localized pay-fail text.
     */
    private void notifyPayFailed(OrderIdRequest request, PayRecord record) {

        new PayReportThread(activity, request, record).start();

        PayCallbackInfo payInfo = new PayCallbackInfo();
        payInfo.statusCode = -1;
        payInfo.money = 0;
        payInfo.desc = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_fail"));
        activity.callbackNotHint(payInfo);

    }

    @Override
    public void afterViewCreated() {
        initViews();
    }

    /**
     * Both clickable views route to onClick; afterViewCreated calls this once the inherited views
     * exist.
     */
    public void initViews() {

        confirmButton.setOnClickListener(this);
        chargeMoneyImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // An order is only requested when validateAmount passes; AlipayThread dismisses this
        // waiting dialog before PayTask runs, and handleOrderResult dismisses it on its error
        // path.
        if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {

            boolean result = validateAmount();
            if (result) {
                dialog = WaitingDialog.show(activity);

                // 获取订单号
                orderTask = new OrderTask();
                orderTask.execute();

            }
        } else if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {

            showCouponDialog();
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread; the second
     * argument true asks PayTask to show its loading UI.
     */
    class AlipayThread extends Thread {
        OrderResponse orderResponse;

        public AlipayThread(OrderResponse orderResponse) {
            this.orderResponse = orderResponse;
        }

        @Override
        public void run() {
            // 客户端支付
            PayTask alipay = new PayTask(activity);
            WaitingDialog.dismissDialog(dialog);
            String result = alipay.pay(orderResponse.getPayInfo(), true);

            // The raw result string, possibly null or empty, goes back through payHandler so it is
            // handled on the handler's thread.
            Message msg = new Message();
            msg.what = ALIPAY_MSG;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    }

    /**
     * doInBackground fetches the order off the main thread, and onPostExecute passes the raw
     * response string to handleOrderResult.
     */
    class OrderTask extends BackgroundTask {

        public OrderTask() {
        }

        @Override
        public Activity getOwnerActivity() {
            return activity;
        }

        @Override
        protected Object doInBackground() {
            return requestOrder();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            handleOrderResult((String) result);
        }

        /**
         * Rebuilds the shared payOrder from the merchant payment fields, chargeItem's pay type and
         * the amount typed in moneyEdit. Double.parseDouble throws NumberFormatException if that
         * text is not a number. The coupon id is set only when a coupon is selected, and the
         * server response string from LoginApi is returned.
         */
        protected String requestOrder() {

            if (payOrder != null)
                payOrder = null;

            payOrder = new OrderIdRequest();
            payOrder.setCpOrderId(cpPayment.getCpOrderId());
            payOrder.setChargeType(chargeItem.getPayType());
            payOrder.setRoleId(cpPayment.getRoleId());
            payOrder.setServerId(cpPayment.getServerId());
            payOrder.setUserId(cpPayment.getUserId());
            payOrder.setChannel(cpPayment.getChannel());
            payOrder.setAmount(Double.parseDouble(moneyEdit.getText().toString()));
            payOrder.setExtra(cpPayment.getExtra());
            payOrder.setCallbackUrl(cpPayment.getCallbackUrl());
            payOrder.setNotifyUrl(cpPayment.getNotifyUrl());
            payOrder.setProductName(cpPayment.getProductName());
            payOrder.setProductId(cpPayment.getProductId());
            payOrder.setSign(cpPayment.getSign());
            payOrder.setAppId(cpPayment.getAppId());
            if (selectedCoupon != null) {
                payOrder.setCouponId(selectedCoupon.getId());
            }

            Logger.log("获取订单号");
            return LoginApi.getInstance(activity).requestOrder(payOrder);
        }

        /**
         * Starts from the network-fail string and replaces it with the server's message when one
         * is given; the fall-through path dismisses the waiting dialog and shows that message.
         */
        protected void handleOrderResult(String result) {

            String message = activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));

            if (!StringUtil.isBlank(result)) {
                BaseResult base = (BaseResult) JsonParser.fromJson(BaseResult.class, result);
                // The response is parsed twice: first as BaseResult for code and message, then,
                // only when code is 0, as OrderResponse for the order data.
                if (base != null && base.code == 0) {
                    OrderResponse resp = (OrderResponse) JsonParser.fromJsonNamed(OrderResponse.class, result);

                    if (resp != null) {

                        setCurrentOrder(resp.getOrderId());

                        Logger.log(resp);
                        orderNo = resp.getOrderId();

                        // No Alipay call is needed when the pay amount parses to 0 or the server
                        // already reports status "success". For example, getPayAmount() returning
                        // "0.00" parses to 0.0, so pay() is called directly with success=true;
                        // otherwise AlipayThread starts the Alipay flow.
                        if (Double.parseDouble(getPayAmount()) == 0 || resp.getStatus().equals("success")) {
                            PayRecord item = new PayRecord();
                            item.setOrderId(orderNo);
                            item.setChargeType(chargeItem.getPayType());
                            item.setStatus("0");
                            pay(payOrder, item, true);
                            // The virtual-success toast depends only on the server status; a zero
                            // amount by itself does not show it.
                            if (resp.getStatus().equals("success"))
                                Toast.makeText(
                                        activity,
                                        ResourceHelper.getString(activity,
                                                ResUtil.getStringId(activity, "abc_pay_success_des_virtual")),
                                        Toast.LENGTH_SHORT).show();

                            return;
                        } else {
                            new AlipayThread(resp).start();
                            return;
                        }
                    }
                }
                // Reached when the body failed to parse, code was nonzero, or OrderResponse was
                // null; an empty server message keeps the default text.
                if (base != null && base.message != null && base.message.length() != 0) {
                    message = base.message;
                }
            }

            WaitingDialog.dismissDialog(dialog);
            showMessage(message);

        }
    }
}
