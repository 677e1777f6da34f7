/*
 * Holds a token and a qq value as public fields, each with a setter.
 */
package com.belrotec.sdk.params;

public class BindQQParams {
	public String token;
	public String qq;
	
	public void setToken(String token) {
		this.token = token;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	

	
	
}
