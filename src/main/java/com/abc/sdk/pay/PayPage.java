/*
 * Builds each page's view lazily and caches it: createView runs only on the first getView, and
 * onShow runs on every getView, including that first one, after the view exists.
 */
package com.abc.sdk.pay;

import android.view.View;

/**
 * PayActivity 左右两栏中的一页（不是 View 本身）。getView 第一次调用时由 createView 建立视图，
 * 每次取出显示时调用 onShow。
 */
public abstract class PayPage {
    private View view;

    public abstract View createView();

    public View getView() {
        if (view == null) {
            view = createView();
        }
        onShow();
        return view;
    }

    /**
     * 子类在 createView 中填充数据时使用。
     */
    public void bindData() {
    }

    /**
     * 视图建立、各控件取得后调用，子类在此挂接监听。
     */
    public void afterViewCreated() {
    }

    /**
     * 每次页面被显示时调用。
     */
    public void onShow() {
    }
}
