/*
 * Implemented by the game; onPayFinish receives the outcome as a PayCallbackInfo.
 */
package com.abc.sdk.pay;

import com.abc.sdk.pay.common.entity.PayCallbackInfo;

/**
 * 游戏接收支付结果的回调。
 */
public interface ABCPayListener {
    void onPayFinish(PayCallbackInfo info);
}
