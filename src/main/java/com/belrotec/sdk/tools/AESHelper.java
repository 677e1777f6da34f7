/*
 * Wraps AESCrypt with a key derived from the saved app_key and a signed envelope. encrypt picks a
 * random IV, signs iv, ciphertext and key with Tool.Md5, puts the three in an EncryptObj and
 * Base64-encodes its JSON; decrypt undoes this, checking the sign first. The Local variants turn
 * empty input and any failure into an empty string.
 */
package com.belrotec.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.SecureRandom;

public class AESHelper {
	private static final int IV_SIZE = 16;

	public static String decrypt(String content ,Context context, SharedPreferences shared)
			throws Exception {
		Gson gson = new Gson();
		// The Base64 text decodes to the JSON that encrypt wrote; the bytes become a String in the
		// platform default charset.
		String base64String = new String(getBaseDecode(content));
		EncryptObj encryptObj = gson.fromJson(base64String,
				EncryptObj.class);
		// The sign is computed again from iv, value and key, so a changed app_key or an altered
		// field is rejected before any decryption.
		if (!isValidSign(encryptObj,context,shared)) {
			throw new Exception("isvalid mac");
		}
		String plaintext = AESCrypt.decrypt(encryptObj.getValue(),
				getKey(context,shared), encryptObj.getIv());
		return plaintext;
	}

	public static String encrypt(String content,Context context, SharedPreferences shared)
			throws Exception {
		String iv = getIV();
		String ciphers = AESCrypt.encrypt(content, getKey(context,shared), iv);
		// Despite its name this holds the Md5 sign over iv, ciphertext and key in that order;
		// isValidSign must join them the same way.
		String base64String = Tool.Md5(iv + ciphers + getKey(context,shared));
		EncryptObj encryptObj = new EncryptObj(ciphers, iv, base64String);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String encrypted = getBaseEncode(gson.toJson(encryptObj).getBytes());
		return encrypted;
	}

	/** 本地保存的密码加密后存放，空密码仍存为空 */
	public static String encryptLocal(String content, Context context, SharedPreferences shared) {
		try {
			return content.equals("") ? "" : encrypt(content, context, shared);
		} catch (Exception e) {
			return "";
		}
	}

	/** 读出本地保存的密码，无法解密时为空 */
	public static String decryptLocal(String content, Context context, SharedPreferences shared) {
		try {
			return content.equals("") ? "" : decrypt(content, context, shared);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds 16 characters drawn with SecureRandom from lowercase letters and digits.
	 */
	private static String getIV() {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < IV_SIZE; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * A saved app_key takes precedence over the configured appKey; the first 16 characters of its
	 * Md5 form the key, so changing app_key makes earlier values fail the sign check.
	 */
	private static String getKey(Context context,SharedPreferences shared) {
		String result = Tool.Md5(shared.getString("app_key", Tool.getConfigKey(context, "appKey"))).substring(
				0, 16);
		return result;
	}

	private static String getBaseEncode(byte[] string) {
		return android.util.Base64.encodeToString(string, android.util.Base64.DEFAULT);
	}

	private static byte[] getBaseDecode(String string) {
		return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
	}

	private static Boolean isValidSign(EncryptObj encryptObj,Context context, SharedPreferences shared) {
		String a = Tool.Md5(encryptObj.getIv() + encryptObj.getValue()
				+ getKey(context,shared));
		return a.equals(encryptObj.getSign());
	}

}
