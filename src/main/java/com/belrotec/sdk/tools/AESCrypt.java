/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64. Both directions build a new Cipher from the key and IV strings, so a value
 * decrypts only with the key and IV that encrypted it.
 */
package com.belrotec.sdk.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，16位密钥和iv，Base64文本
 */
public class AESCrypt {

	public static String encrypt(String text, String key, String iv) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key, String iv) throws Exception {
		// DEFAULT decoding also accepts line-wrapped Base64, not only the NO_WRAP form that
		// encrypt produces.
		byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(out, "UTF-8");
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes in UTF-8, or init
		// throws. A multibyte character counts as several bytes.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
