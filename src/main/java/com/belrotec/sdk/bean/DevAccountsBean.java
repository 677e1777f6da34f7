/*
 * Response bean whose data carries a list of account strings.
 */
package com.belrotec.sdk.bean;

import java.util.List;

public class DevAccountsBean extends BaseBean{
	public DevAccountsData data;
	
	public class DevAccountsData{
		public List<String> accounts_list;
		
	}

}
