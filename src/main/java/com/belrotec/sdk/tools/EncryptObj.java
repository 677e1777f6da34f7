/*
 * Holds the value, iv and sign that AESHelper writes to JSON and reads back with Gson.
 */
package com.belrotec.sdk.tools;

public class EncryptObj {
	private String iv;
	private String value;
	private String sign;

	public EncryptObj(String value, String iv, String sign) {
		this.iv = iv;
		this.value = value;
		this.sign = sign;
	}

	public String getValue() {
		return value;
	}

	public String getIv() {
		return iv;
	}

	public String getSign() {
		return sign;
	}
}
