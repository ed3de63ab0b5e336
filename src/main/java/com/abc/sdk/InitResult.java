/*
 * Holds an init outcome as a code and a message, with static pairs for success (0), failure (-1)
 * and already-initialized (-2).
 */
package com.abc.sdk;

public class InitResult {

	public static int CODE_SUCCEEDED = 0;
	public static String MSG_SUCCEEDED = "INIT_SUCCEEDED";
	public static String MSG_NETWORK_ERROR = "INIT_NETWORK_OR_SERVER_ERROR";

	public static int CODE_ALREADY_INIT = -2;
	public static String MSG_ALREADY_INIT = "INIT_ALREADY ";

	public static int CODE_FAILED = -1;
	public static String MSG_FAILED = "INTT_FAILED";

	/**
	 * Starts at Integer.MIN_VALUE, but the only constructor overwrites it.
	 */
	public int code = -0x80000000;
	public String message = "";


	public InitResult(int code, String message) {
		this.code = code;
		this.message = message;

	}



}
