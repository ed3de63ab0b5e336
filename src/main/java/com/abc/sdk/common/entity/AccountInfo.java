/*
 * Saved account record whose name and password are never null.
 */
package com.abc.sdk.common.entity;

/**
 * 保存的登录账号（账号名、密码）。字段不为 null。
 */
public class AccountInfo {

	/** 账号名 */
	public String accountName = "";

	/** 密码 */
	public String password = "";

	/** 账号类型 */
	public int type;

	/**
	 * Null name or password becomes ""; type is stored as given.
	 */
	public AccountInfo(String accountName, String password, int type) {
		this.accountName = (accountName != null) ? accountName : "";
		this.password = (password != null) ? password : "";
		this.type = type;
	}
}
