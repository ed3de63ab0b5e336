/*
 * Returns the MD5 digest of the string's UTF-8 bytes as lowercase hex, or "" if MD5 or UTF-8 is
 * unavailable.
 */
package com.abc.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5(String string) {
		byte[] hash;
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(string.getBytes("UTF-8"));
			hash = digest.digest();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return "";
		}
		
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix: 0x0a becomes
			// "0a", not "a".
			if ((0xFF & hash[i]) < 0x10) {
				hex.append("0" + Integer.toHexString((0xFF & hash[i])));
			} else {
				hex.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		
		return hex.toString();
	}
}
