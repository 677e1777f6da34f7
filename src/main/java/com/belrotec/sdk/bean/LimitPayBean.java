/*
 * Response bean whose data carries a money message and a money_ask int.
 */
package com.belrotec.sdk.bean;

public class LimitPayBean extends BaseBean{
	public LimitPayData data;
	
	public class LimitPayData{
		public String money_msg;
		public int money_ask;
	}

}
