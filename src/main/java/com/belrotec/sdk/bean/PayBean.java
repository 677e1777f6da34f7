/*
 * Response bean with an order id plus per-channel payment fields; unionpay_params is typed Object,
 * so its JSON shape is left open.
 */
package com.belrotec.sdk.bean;

public class PayBean extends BaseBean{
	public PayData data;
	
	public class PayData{
		public String order_id;
		public String alipay_sign;
		public String alipay_content;
		public String unionpay_url;
		public Object unionpay_params;
		public String yeepay_url;
		public String zwx_prepay_url;
		public String zwx_prepay_id;
		public String wft_token_id;
		public String domainurl;
		public String wxgfurl;
		public String xzfurl;
		
	}

}
