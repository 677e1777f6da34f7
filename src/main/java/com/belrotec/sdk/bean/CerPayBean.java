/*
 * Response bean whose data carries an identify message and an identify_ask int.
 */
package com.belrotec.sdk.bean;

public class CerPayBean extends BaseBean{
	public CerPayData data;
	
	public class CerPayData{
		
		public String identify_msg;
		public int identify_ask;
	}

}
