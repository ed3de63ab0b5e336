/*
 * A plain holder with public fields and no checks; toString joins all three for logging.
 */
package com.abc.sdk.pay.common.entity;

/**
 * 支付结果，交给 ABCPayListener.onPayFinish。statusCode 0 为已支付（money 为金额），-1 为失败或取消（money 为 0）。
 */
public class PayCallbackInfo {
    public int statusCode;
    public double money;
    public String desc;

    @Override
    public String toString() {
        return "statusCode=" + statusCode + ", money=" + money + ", desc=" + desc;
    }
}
