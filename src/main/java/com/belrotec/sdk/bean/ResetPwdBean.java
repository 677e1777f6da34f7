/*
 * Response bean whose data carries a single username string.
 */
package com.belrotec.sdk.bean;

public class ResetPwdBean extends BaseBean{
	public ResetPwdData data;
	
	public class ResetPwdData{
		public String username;
	}

}
