/*
 * Static holder for two login mode values shared across the process; both default to 0.
 */
package com.abc.sdk.common.entity;

/**
 * 登录模式（由游戏登录应答设置）。
 */
public class LoginModes {

	public static class Mode {
		/** 切换模式 */
		public static int switchMode;
		/** 当前模式：应答 "v" 非0时为2，否则为0 */
		public static int currentMode;
	}
}
