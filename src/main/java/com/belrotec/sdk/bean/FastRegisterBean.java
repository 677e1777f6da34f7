/*
 * Response bean whose data carries a username and a password string.
 */
package com.belrotec.sdk.bean;

public class FastRegisterBean extends BaseBean{
	public FastRegisterData data;
	
	public class FastRegisterData{
		public String username;
		public String password;
	}

}
