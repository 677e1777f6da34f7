/*
 * SMS request fields for a logged-in user: the token, the phone number and an int type. Gson uses
 * these as keys.
 */
package com.belrotec.sdk.params;

public class SmsParams {
	public String token;
	public String phone;
	public int type;

	public void setToken(String token) {
		this.token = token;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setType(int type) {
		this.type = type;
	}
}
