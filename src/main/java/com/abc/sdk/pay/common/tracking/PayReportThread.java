/*
 * Reports one payment outcome on its own thread. It notifies ChannelManager, records analytics
 * events and shows the order notice. It then posts the result to the server, retrying on failure.
 * Construct it with the order request and the pay record (optionally a charge channel) and call
 * start, because run can block for minutes while retrying.
 */
package com.abc.sdk.pay.common.tracking;

import android.content.Context;

import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.pay.common.entity.ChargeChannel;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;

public class PayReportThread extends Thread {
    private OrderIdRequest requestInfo;

    private PayRecord responseInfo;

    /**
     * Null when the three-argument constructor is used; passed as is to reportPayResult.
     */
    private ChargeChannel extraInfo;

    private Context context;

    /**
     * 支付信息上报
     *
     * @param context 上下文
     * @param rInfo   请求订单
     * @param pResult 支付结果
     */
    public PayReportThread(Context context, OrderIdRequest rInfo, PayRecord pResult) {
        this.requestInfo = rInfo;
        this.responseInfo = pResult;

        this.context = context;
    }

    /**
     * 支付信息上报
     *
     * @param context 上下文
     * @param rInfo   请求订单
     * @param pResult 支付结果
     */
    public PayReportThread(Context context, OrderIdRequest rInfo, PayRecord pResult, ChargeChannel extra) {
        this.requestInfo = rInfo;
        this.responseInfo = pResult;
        this.extraInfo = extra;
        this.context = context;
    }

    @Override
    public void run() {
        // Status "0" counts as a successful purchase; getStatus must not return null, since equals
        // is called on it.
        ChannelManager.onPurchase(responseInfo.getStatus().equals("0"), (float) requestInfo.getAmount(), responseInfo.getOrderId());

        // "EV-PreZf" is sent for every outcome and "EV-Zf" only for status "0"; both carry the
        // amount times 100, so 6.0 becomes 600.0.
        Point.doPoint(context, new ActionData("EV-PreZf", SessionPrefs.getSessionKey(context),
                requestInfo.getServerId(), requestInfo.getServerName(), requestInfo.getRoleName(), requestInfo.getRoleId(), responseInfo.getOrderId(),
                requestInfo.getAmount() * 100.0, requestInfo.getProductName(),
                requestInfo.getProductDesc(), requestInfo.getProductId(),
                requestInfo.getAppId(), requestInfo.getCpOrderId(),
                requestInfo.getExtra()));

        if (responseInfo.getStatus().equals("0")) {
            Point.doPoint(context, new ActionData("EV-Zf", SessionPrefs.getSessionKey(context),
                    requestInfo.getServerId(), requestInfo.getServerName(), requestInfo.getRoleName(), requestInfo.getRoleId(), responseInfo.getOrderId(),
                    requestInfo.getAmount() * 100.0, requestInfo.getProductName(),
                    requestInfo.getProductDesc(), requestInfo.getProductId(),
                    requestInfo.getAppId(), requestInfo.getCpOrderId(),
                    requestInfo.getExtra()));
        }
        PayToast.show(context, requestInfo.getNotice());
        boolean success = false;
        int count = 0;  // 上报失败尝试次数
        // Retries until the parsed reply has code 0 or five attempts have failed. Each failure,
        // the fifth included, first waits 60 seconds, so a report that keeps failing takes about
        // five minutes. An interrupt is only printed and the loop goes on.
        while (!success) {
            BaseResult baseResult = JsonParser.fromJson(BaseResult.class, LoginApi.getInstance(context)
                    .reportPayResult(requestInfo, responseInfo, extraInfo));
            if (baseResult != null && baseResult.code == 0) {
                success = true;
            } else {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (++count == 5) {
                    success = true;
                }
            }
        } // @end while
    }

}
