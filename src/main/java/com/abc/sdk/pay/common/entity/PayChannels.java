/*
 * A fixed list of pay type codes, shared by every caller; Arrays.asList makes it fixed-size but
 * still settable, so callers must not change its elements.
 */
package com.abc.sdk.pay.common.entity;

import java.util.Arrays;
import java.util.List;

/**
 * 本 SDK 有支付页面的支付类型（与 PayListView.selectItem 的分支一致）。
 */
public class PayChannels {
    private static final List<Integer> SUPPORTED_TYPES = Arrays.asList(
            3, 6, 7, 13, 14, 21, 22, 23, 25, 26, 28, 70, 123, 222, 223);

    public static List<Integer> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }
}
