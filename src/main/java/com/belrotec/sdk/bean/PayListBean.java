/*
 * Response bean holding a list of payment entries, each with type, display name, int status and
 * description.
 */
package com.belrotec.sdk.bean;

import java.util.List;

public class PayListBean extends BaseBean{
	public PayListData data;
	
	public class PayListData{
		public List<PayListItem> pay_list;
	}
	
	public class PayListItem{
		public String pay_type;
		public String pay_name;
		public int status;
		public String desc;
	}

}
