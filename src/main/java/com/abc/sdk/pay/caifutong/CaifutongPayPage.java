/*
 * Adds no behaviour of its own; ordering and result handling all come from ChargeDialog with the
 * given payType.
 */
package com.abc.sdk.pay.caifutong;

import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.pay.qrcode.ChargeDialog;

/**
 * 财付通（支付类型 14）：与扫码充值相同的网页收银台流程——向服务器下单，打开应答中的收银台地址，
 * 由网页回调结果。
 */
public class CaifutongPayPage extends ChargeDialog {
    public CaifutongPayPage(PayActivity activity, int payType) {
        super(activity, payType);
    }
}
