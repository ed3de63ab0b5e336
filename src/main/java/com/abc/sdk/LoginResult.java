/*
 * Login outcome for the game, made of public fields it reads directly and private session fields
 * that only toString shows. The constructor stores its session parameters under different public
 * names: sessionKey becomes userId, token becomes userName, nickname becomes phoneNumber and
 * adultLogin becomes antiAddiction. clientOS is not set by the constructor and stays null until
 * assigned.
 */
package com.abc.sdk;

/**
 * 登录结果，交给游戏的 ILoginCallback。
 */
public class LoginResult {

	/** 用户id（会话 sessionKey） */
	public String userId;
	/** 账号名（会话 token） */
	public String userName;
	/** 手机号（会话 nickname） */
	public String phoneNumber;
	/** 防沉迷标志 */
	public boolean antiAddiction;
	/** 实名信息 */
	public RealNameInfo realNameInfo;
	/** 扫码登录时网页给出的客户端系统 */
	public String clientOS;

	/**
	 * No getters exist for these in this class; toString is their only output.
	 */
	private int statusCode;
	private String secret;
	private long validDuration;
	private String certName;
	private String subjectId;

	/**
	 * Every argument is stored as given, without null checks or copying.
	 */
	public LoginResult(String sessionKey, String token, int statusCode, String secret,
			long validDuration, String certName, String nickname, String subjectId,
			boolean adultLogin, RealNameInfo realNameInfo) {
		this.userId = sessionKey;
		this.userName = token;
		this.statusCode = statusCode;
		this.secret = secret;
		this.validDuration = validDuration;
		this.certName = certName;
		this.phoneNumber = nickname;
		this.subjectId = subjectId;
		this.antiAddiction = adultLogin;
		this.realNameInfo = realNameInfo;
	}

	@Override
	public String toString() {
		return "LoginResult [userId=" + userId + ", userName=" + userName + ", phoneNumber="
				+ phoneNumber + ", antiAddiction=" + antiAddiction + ", statusCode=" + statusCode
				+ ", secret=" + secret + ", validDuration=" + validDuration + ", certName="
				+ certName + ", subjectId=" + subjectId + ", clientOS=" + clientOS
				+ ", realNameInfo=" + realNameInfo + "]";
	}
}
