/*
 * Phone-binding request fields: the token, the phone number, an int type and the SMS code. Gson
 * uses the field names as keys.
 */
package com.belrotec.sdk.params;

public class SetPhoneParams {
	public String token;
	public String phone;
	public int type;
	public String sms_code;

	public void setToken(String token) {
		this.token = token;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}
}
