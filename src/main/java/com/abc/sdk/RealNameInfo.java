/*
 * Mutable holder whose defaults describe a user with no real-name data: age -1, not overseas, card
 * type 0, verify status 1.
 */
package com.abc.sdk;

/**
 * 实名认证信息，由实名查询应答（UserRealNameQueryResp）填写。
 */
public class RealNameInfo {

	/** 年龄，-1 表示未实名 */
	public int age = -1;
	/** 是否海外用户 */
	public boolean overseaUser = false;
	/** 证件类型 */
	public int cardType = 0;
	/** 证件号 */
	public String personId;
	/** 认证状态 */
	public int verifyStatus = 1;
	/** 认证时间 */
	public String verifyTime;
	/** 生日 */
	public String birthday;

	/**
	 * Leaves all defaults in place until a caller fills in the fields.
	 */
	public RealNameInfo() {
	}

	@Override
	public String toString() {
		return "RealNameInfo [age=" + age + ", overseaUser=" + overseaUser + ", cardType=" + cardType
				+ ", personId=" + personId + ", verifyStatus=" + verifyStatus + ", verifyTime="
				+ verifyTime + ", birthday=" + birthday + "]";
	}
}
