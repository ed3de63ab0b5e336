/*
 * Collects a prepaid card number, password and amount, checks them against the pay type, and runs
 * a two-step card payment. A confirm click must pass initViews. It then shows a waiting dialog and
 * starts OrderTask, which rebuilds payOrder from cpPayment and the inputs and requests an order in
 * the background. handleOrderResult stores orderId, then either completes a zero-amount order at
 * once or starts PaySubmitThread. That thread's result is posted back through handler and handed
 * to pay together with payOrder. orderId, payOrder and loadingDialog are shared across these
 * steps, so they only hold valid values in that order.
 */
package com.abc.sdk.pay.card;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.common.tracking.PayToast;
import com.abc.sdk.pay.common.views.AmountPickerDialog;
import com.abc.sdk.pay.common.views.PayDetailView;
import com.abc.sdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡支付
 */
public class CardPayView extends PayDetailView implements View.OnClickListener {
    /**
     * Set from the order response in handleOrderResult, and read later when the submit result is
     * recorded.
     */
    private String orderId;
    /**
     * Waiting dialog opened on confirm; it is closed by PaySubmitThread's posted result or by the
     * failure path of handleOrderResult.
     */
    private Dialog loadingDialog;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this view; PaySubmitThread uses it to bring its result back onto that thread.
     */
    Handler handler = new Handler();

    /**
     * 充值卡支付
     *
     * @param activity    充值卡充值activity
     */
    public CardPayView(PayActivity activity, int requestCode) {
        super(activity, requestCode);
    }

    /**
     * 刷新界面
     */
    @Override
    public void afterViewCreated() {
        // 设置卡号，密码展示玩法
        initCardInputs();
    }

    /**
     * 设置卡号，密码展示玩法
     */
    private void initCardInputs() {
        confirmButton.setOnClickListener(this);
        chargeMoneyImg.setOnClickListener(this);
        // Prefills the amount from cpPayment; a nonzero fixed flag together with a nonzero amount
        // locks both the field and the amount picker button.
        moneyEdit.setText(String.valueOf(cpPayment.getAmount()));
        // 金额已固定时不可修改
        if (cpPayment.getFixedFlag() != 0 && cpPayment.getAmount() != 0) {
            moneyEdit.setEnabled(false);
            chargeMoneyImg.setEnabled(false);
        }

        // Pay types 6, 3 and 7 each get their own hints and length caps (number/password: 15/19,
        // 17/18, 15/15), the same lengths initViews checks; other types are left unchanged here.
        if (chargeItem.getPayType() == 6) {
            cardNumEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardnumhint_lt")));
            cardNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            cardPwdEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardpwdhint_lt")));
            cardPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        } else if (chargeItem.getPayType() == 3) {
            cardNumEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardnumhint_yd")));
            cardNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
            cardPwdEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardpwdhint_yd")));
            cardPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        } else if (chargeItem.getPayType() == 7) {
            cardNumEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardnumhint_lt")));
            cardNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            cardPwdEdit.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_cardpwdhint_zy")));
            cardPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        }
    }

    /**
     * 获取卡号
     */
    private String getCardNumber() {
        return cardNumEdit.getText().toString();
    }

    private String getCardPwd() {
        return cardPwdEdit.getText().toString();
    }

    /**
     * 校验金额、卡号和密码，出错时提示
     */
    public boolean initViews() {
        int errorId = 0;
        // Checks run in this order and stop at the first failure: amount format, zero amount,
        // empty card number, number length, empty password, password length; only that first
        // message is toasted.
        if (!StringUtil.isShortNumber(moneyEdit.getText().toString().trim())) {
            errorId = ResUtil.getStringId(activity, "abc_pay_paymoney_not_format");
        } else if (Integer.parseInt(getPayAmount()) == 0) {
            // A zero amount passes without any card number or password, which fits
            // handleOrderResult completing zero-amount orders without submitting the card.
            return true;
        } else if (TextUtils.isEmpty(getCardNumber())) {
            errorId = ResUtil.getStringId(activity, "abc_pay_cardnum_not_null");
        } else {
            int cardnumLength = getCardNumber().toString().length();
            // For type 7 a wrong length sets the error and breaks; a correct 15 falls through into
            // case 6, whose identical check passes and leaves the labeled switch. Type 3 needs 17
            // characters, and other types skip the number length check.
            cardDialogLogTag:
            switch (chargeItem.getPayType()) {
                case 7:
                    if (cardnumLength != 15) {
                        errorId = ResUtil.getStringId(activity, "abc_pay_cardnumwain_lt");
                        break;
                    }
                case 6:
                    if (cardnumLength != 15) {
                        errorId = ResUtil.getStringId(activity, "abc_pay_cardnumwain_lt");
                    }
                    break cardDialogLogTag;
                case 3:
                    if (cardnumLength != 17) {
                        errorId = ResUtil.getStringId(activity, "abc_pay_cardnumwain_yd");
                        break cardDialogLogTag;
                    }
            }
            // A number error toasts and returns here, before the password is read.
            if (errorId != 0) {
                PayToast.show(activity, activity.getResources().getString(errorId));
                return false;
            }

            if (TextUtils.isEmpty(getCardPwd())) {
                errorId = ResUtil.getStringId(activity, "abc_pay_cardpwd_not_null");
                PayToast.show(activity, activity.getResources().getString(errorId));
                return false;
            } else {
                int cardpwdLength = getCardPwd().toString().length();
                // Password lengths: type 7 needs 15, type 6 needs 19, type 3 needs 18; for
                // example, a 17-character password on type 3 shows the type-3 password message.
                // Other types skip this check.
                cardDialogLogTag:
                switch (chargeItem.getPayType()) {
                    case 7:
                        if (cardpwdLength != 15) {
                            errorId = ResUtil.getStringId(activity, "abc_pay_cardpwdwain_zy");
                        }
                        break cardDialogLogTag;
                    case 6:
                        if (cardpwdLength != 19) {
                            errorId = ResUtil.getStringId(activity, "abc_pay_cardpwdwain_lt");
                        }
                        break cardDialogLogTag;
                    case 3:
                        if (cardpwdLength != 18) {
                            errorId = ResUtil.getStringId(activity, "abc_pay_cardpwdwain_yd");
                        }
                        break cardDialogLogTag;
                }
                if (errorId != 0) {
                    PayToast.show(activity, activity.getResources().getString(errorId));
                    return false;
                }
                // With every card check passed, a blank amount field reports the not-null message;
                // otherwise validation succeeds.
                if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
                    errorId = ResUtil.getStringId(activity, "abc_pay_paymoney_not_null");
                } else {
                    return true;
                }
            }
        }
        // Reached by the amount-format, empty-number and blank-amount branches, which only set
        // errorId and leave the toast to this shared exit.
        PayToast.show(activity, activity.getResources().getString(errorId));
        return false;
    }

    /**
     * 充值金额Dialog
     */
    @Override
    protected void showCouponDialog() {
        // Builds picker options from chargeItem's comma-separated amount list, trimming each entry
        // and dropping its last two characters, so " 100.0" becomes "100"; each trimmed entry must
        // have at least two characters or substring throws.
        List<String> amounts = new ArrayList<String>();
        String amount = chargeItem.getAmountList();
        if (amount != null) {
            String second[] = amount.split(",");
            if (second != null) {
                for (String s : second) {
                    amounts.add(s.trim().substring(0, s.trim().length() - 2));
                }
            }
        }
        // A null amount list leaves no options, so only a toast is shown and no picker opens.
        if (amounts.size() == 0) {
            PayToast.show(activity, activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_amount_not_select")));
            return;
        }
        // The picker is given moneyEdit, the same field the confirm step validates and OrderTask
        // reads.
        new AmountPickerDialog(activity, amounts, moneyEdit).show();
    }

    /**
     * 充值卡提交
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The order starts only after initViews passes; the waiting dialog opened here stays up
        // across both network steps.
        if (id == ResUtil.getId(activity, "abc_paydetail_confirm")) {
            if (initViews()) {
                loadingDialog = WaitingDialog.show(activity);
                new OrderTask().execute();
            }
        } else if (id == ResUtil.getId(activity, "abc_pay_chargemoney")) {
            showCouponDialog();
        }
    }

    /**
     * 支付提交线程
     */
    class PaySubmitThread extends Thread {
        /**
         * Payment parameters from the order response, passed unchanged to submitCardPay.
         */
        String payParams;

        /**
         * 支付提交线程
         *
         * @param mPayParams 提交参数
         */
        public PaySubmitThread(String mPayParams) {
            payParams = mPayParams;
        }

        @Override
        public void run() {
            try {
                // Runs on this worker thread; only the handling of the result is posted. If the
                // call throws, the exception is printed and the submission counts as failed.
                List submitted = null;
                try {
                    submitted = LoginApi.getInstance(activity).submitCardPay(payParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it; it is null when
                // submitCardPay threw.
                final List results = submitted;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WaitingDialog.dismissDialog(loadingDialog);

                        PayRecord payResult = new PayRecord();
                        payResult.setOrderId(orderId);
                        payResult.setChargeType(chargeItem.getPayType());

                        Boolean isSubmitSuccess = false;
                        // 校验支付结果
                        if (results != null && results.size() > 0) {
                            Logger.log("提交支付成功:" + results.toString());
                            payResult.setResultMessage(results.toString());
                            // The result list's string form is searched for the text between
                            // "r1_Code=" and the next comma, so "[r1_Code=1, ...]" gives "1",
                            // which marks success with status "0". Any other code, or a null or
                            // empty list, records status "-1" with success false.
                            String r1_code = StringUtil.substringBetween(results.toString(),
                                    "r1_Code=", ",");

                            payResult.setResultCode(r1_code);
                            if ("1".equals(r1_code)) {
                                isSubmitSuccess = true;
                                payResult.setStatus("0");
                            } else {
                                payResult.setStatus("-1");
                            }
                        } else {
                            Logger.log("提交支付成功:" + null);
                            payResult.setStatus("-1");
                        }
                        // pay receives the payOrder built by OrderTask together with this record.
                        pay(payOrder, payResult, isSubmitSuccess);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests an order id off the UI thread, then handles the JSON reply in onPostExecute.
     */
    class OrderTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {

            return buildOrder();
        }

        protected String buildOrder() {

            // 请求订单参数
            if (payOrder != null) {
                // payOrder is replaced on every confirm, so a repeated click sends the current
                // field values rather than those of the previous order.
                payOrder = null;
            }
            // 请求订单参数封装
            payOrder = new OrderIdRequest();
            payOrder.setCpOrderId(cpPayment.getCpOrderId());
            payOrder.setChargeType(chargeItem.getPayType());
            payOrder.setServerId(cpPayment.getServerId());
            payOrder.setServerName(cpPayment.getServerName());
            payOrder.setRoleId(cpPayment.getRoleId());
            payOrder.setRoleName(cpPayment.getRoleName());
            payOrder.setAmount(Double.parseDouble(moneyEdit.getText().toString()));
            payOrder.setProductId(cpPayment.getProductId());
            payOrder.setProductName(cpPayment.getProductName());
            payOrder.setProductDesc(cpPayment.getProductDesc());
            payOrder.setExtra(cpPayment.getExtra());
            payOrder.setNotifyUrl(cpPayment.getNotifyUrl());
            payOrder.setAppId(cpPayment.getAppId());

            // 如果有选择优惠券，则将优惠券id传入去后台
            if (selectedCoupon != null)
                payOrder.setCouponId(selectedCoupon.getId());
            payOrder.setGameCurrency(cpPayment.getGameCurrency());

            OrderRequest orderRequest = new OrderRequest();

            // Card number and password travel in a separate OrderRequest alongside payOrder.
            orderRequest.setCardNumber(getCardNumber());
            orderRequest.setCardPassword(getCardPwd());
            Logger.log("获取订单号");
            // 获取订单号
            return LoginApi.getInstance(activity).requestOrder(payOrder,
                    orderRequest);
        }

        protected void handleOrderResult(String result) {
            // Defaults to the no-network message. That message is used when the reply is blank or
            // unparseable, or has code 0 but no parsable OrderResponse; a nonzero code shows the
            // server's message instead.
            String errorMsg = activity.getResources().getString(
                    ResUtil.getStringId(activity, "abc_no_netwrok_connected"));
            Logger.log("获取订单号成功:" + result);
            if (!StringUtil.isBlank(result)) {
                BaseResult baseResult = JsonParser.fromJson(BaseResult.class, result);
                if (baseResult != null) {
                    if (baseResult.code == 0) {
                        OrderResponse response = JsonParser.fromJsonNamed(
                                OrderResponse.class, result);
                        if (response != null) {
                            Logger.log(response);
                            orderId = response.getOrderId();
                            // The amount is parsed again here to choose between finishing directly
                            // and submitting the card.
                            double amount = Double.parseDouble(getPayAmount());
                            // 如果支付金额为0,直接到充值成功
                            if (amount == 0) {
                                PayRecord payResult = new PayRecord();
                                payResult.setOrderId(orderId);
                                payResult
                                        .setChargeType(chargeItem.getPayType());
                                payResult.setStatus("0");
                                pay(payOrder, payResult, true);

                            } else {
                                Logger.log("提交支付" + response.getPayParams());
                                // Runs the submission on its own thread; its result comes back
                                // through handler.
                                new PaySubmitThread(response.getPayParams()).start();
                            }
                            // Returning here keeps the waiting dialog open; the failure path below
                            // is the only place this method closes it.
                            return;
                        }
                    } else {
                        errorMsg = baseResult.message;
                    }
                }
            }
            WaitingDialog.dismissDialog(loadingDialog);
            PayToast.show(activity, errorMsg);
        }

        @Override
        public Activity getOwnerActivity() {

            return activity;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Assumes the result is the String that buildOrder returned from doInBackground.
            handleOrderResult((String) result);
        }

        @Override
        protected void onCancelled() {

        }

    }
}
