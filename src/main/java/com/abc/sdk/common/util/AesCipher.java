/*
 * Encrypts UTF-8 text to Base64 and decrypts it back with AES, using one shared, lazily created
 * instance. The private constructor runs init once, which builds the key and one cipher object for
 * each direction; every later call reuses those two objects. The static Base64 helpers reach them
 * through getInstance and return "" on null input or any failure, while the byte methods return
 * null.
 */
package com.abc.sdk.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * init reads this string as ASCII bytes for the key; AES accepts only 16, 24 or 32 byte keys,
	 * so any other length makes cipher init throw, which init only logs.
	 */
	private static String SECRET_KEY = "YOUR_16_BYTE_KEY";

	private SecretKeySpec keySpec;
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private static AesCipher instance;

	public synchronized static AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}
		return instance;
	}

	private AesCipher() {
		init();
	}

	public static String encryptBase64(String value) {
		if (value == null) {
			return "";
		}
		try {
			byte[] bytes = value.getBytes("utf-8");
			// Base64.DEFAULT output is broken into lines and ends with a newline; decryptBase64
			// decodes with the same flag, so it accepts that form.
			return Base64.encodeToString(getInstance().encrypt(bytes), Base64.DEFAULT);
		} catch (Exception ex) {
			Logger.log("SE.DO_ENCRYPT_BASE64(...)", ex.getLocalizedMessage());
			return "";
		}
	}

	public static String decryptBase64(String value) {
		if (value == null) {
			return "";
		}
		try {
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			// decrypt returns null for empty decoded input, and new String(null, ...) then throws,
			// so the method returns "".
			bytes = getInstance().decrypt(bytes, 0, bytes.length);
			return new String(bytes, "utf-8");
		} catch (Exception ex) {
			Logger.log("SE.DO_DECRYPT_BASE64(...)", ex.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * If a step throws, the fields set before it stay and the rest remain null, so later encrypt
	 * and decrypt calls fail inside their own catch blocks and return null.
	 */
	private void init() {
		try {
			byte[] key = SECRET_KEY.getBytes("ASCII");
			keySpec = new SecretKeySpec(key, "AES");
			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
		} catch (Exception ex) {
			Logger.log("init() - ", ex.getLocalizedMessage());
		}
	}

	public byte[] encrypt(byte[] buffer) {
		byte[] rBytes = null;
		if (buffer != null && buffer.length > 0) {
			try {
				// doFinal leaves the cipher ready for the next call, which is why one object can
				// serve every request.
				rBytes = encryptCipher.doFinal(buffer);
			} catch (Exception ex) {
				Logger.log("SE.encrypt(...)", ex.getLocalizedMessage());
			}
		}
		return rBytes;
	}

	public byte[] decrypt(byte[] buffer, int offset, int length) {
		byte[] rBytes = null;
		if (buffer != null && length > 0) {
			try {
				rBytes = decryptCipher.doFinal(buffer, offset, length);
			} catch (Exception ex) {
				Logger.log("SE.decrypt(...)", ex.getLocalizedMessage());
			}
		}
		return rBytes;
	}
}
