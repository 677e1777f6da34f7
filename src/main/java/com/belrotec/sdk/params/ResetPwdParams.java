/*
 * Password-change request fields: the session token, the old password and the new password. Gson
 * uses the field names as keys.
 */
package com.belrotec.sdk.params;

public class ResetPwdParams {
	public String token;
	public String old_password;
	public String new_password;

	public void setToken(String token) {
		this.token = token;
	}
	public void setOld_password(String old_password) {
		this.old_password = old_password;
	}
	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}
}
