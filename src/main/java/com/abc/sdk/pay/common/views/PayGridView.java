/*
 * A thin GridView subclass with only the attribute-set constructor, so it can be inflated from XML
 * but not built in code.
 */
package com.abc.sdk.pay.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 支付方式列表与短信通道使用的网格，由布局文件创建。
 */
public class PayGridView extends GridView {
    public PayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
