/*
 * Single-method interface; callback() takes no inputs and returns nothing.
 */
package com.abc.sdk;

/**
 * 游戏退出回调（退出广告展示完后调用）。
 */
public interface IABCGameQuitCallBack {
	void callback();
}
