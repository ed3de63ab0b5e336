/*
 * Requests a payment order id off the main thread and reports the outcome through
 * PayResultCallback. requestOrder builds a BackgroundTask: doInBackground calls
 * LoginApi.requestOrder, and onPostExecute passes the JSON reply to handleResult, which turns it
 * into a success flag, an OrderResponse and a message. The single shared instance keeps the latest
 * task, which is the one cancelOrder can cancel.
 */
package com.abc.sdk.pay;

import android.app.Activity;

import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.common.entity.Coupon;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderResponse;
import com.abc.sdk.utils.ResUtil;

/**
 * 单例实例
 *
 */
public class PayOrderManager {

    /**
     * Only the most recent task is kept; a new requestOrder replaces it without cancelling the
     * earlier one, so cancelOrder reaches just the latest.
     */
    private BackgroundTask<String> orderTask = null;
    private static PayOrderManager instance;

    /**
     * Creates the one shared instance on first use; synchronized so that concurrent first calls
     * all get the same object.
     */
    public static synchronized PayOrderManager getInstance() {
        if (instance == null) {
            instance = new PayOrderManager();
            return instance;
        }
        return instance;
    }

    public interface PayResultCallback {
        public void onResult(boolean success, OrderResponse orderResponse, String message);
    }

    public synchronized void requestOrder(final Activity activity, final OrderIdRequest request, Coupon coupon, int amout, double userInputFee, final PayResultCallback callback){
        orderTask = new BackgroundTask() {
            protected String requestOrderId() {
                Logger.log("获取订单号");
                return LoginApi.getInstance(activity).requestOrder(request);
            }

            /**
             * 处理获取订单号的结果
             * @param resp
             */
            protected void handleResult(final String resp) {
                if(done){
                    return;
                }

                boolean success = false;
                OrderResponse orderResponse = null;
                // This network-failure string is the default message, kept when resp is blank or
                // the server sends no message.
                String message = activity.getResources().getString(ResUtil.getStringId(activity, "abc_pay_pay_network_fail"));
                if(!StringUtil.isBlank(resp)) {
                    BaseResult baseResult = (BaseResult)JsonParser.fromJson(BaseResult.class, resp);
                    // Success needs code 0, and then the same reply is parsed again as an
                    // OrderResponse. For example, {"code":0,"message":"ok"} gives true and "ok",
                    // while {"code":5} gives false and the default message.
                    if ((baseResult != null) && (baseResult.code == 0)) {
                        success = true;
                        orderResponse = (OrderResponse)JsonParser.fromJsonNamed(OrderResponse.class, resp);
                    }

                    // A non-empty server message replaces the default whether or not the request
                    // succeeded.
                    if ((baseResult != null) && (baseResult.message != null)
                            && (baseResult.message.length() != 0)) {
                        message = baseResult.message;
                    }
                }

                // orderResponse is still null unless code was 0, so callers must check success
                // before using it.
                callback.onResult(success, orderResponse, message);
            }

            @Override
            protected Object doInBackground() {
                return requestOrderId();
            }

            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            protected void onPostExecute(Object resp) {
                handleResult((String) resp);
            }

            private boolean done = false;
        };

        this.orderTask.execute();
    }

    public void cancelOrder(){
        if(orderTask != null){
            // cancel(true) is passed the interrupt flag; this task's onCancelled is empty, so no
            // cancel result is reported to the callback from here.
            orderTask.cancel(true);
        }
    }
}
