/*
 * Response bean whose data carries five int fields. Both levels override toString so the whole
 * response prints as readable text for logging.
 */
package com.belrotec.sdk.bean;

public class FloatBean extends BaseBean{
	public FloatParamsData data;

	@Override
	public String toString() {
		// String concatenation prints "null" when data was absent, otherwise
		// FloatParamsData.toString.
		return "FloatParamsBean [data=" + data + "]";
	}
	
	public class FloatParamsData{
		public int recommand_time;
		public int last_news;
		public int last_gift;
		public int last_message;
		public int last_service_message;
		
		@Override
		public String toString() {
			return "FloatParamsData [recommand_time=" + recommand_time + ", last_news=" + last_news + ", last_gift=" + last_gift + ", last_message="
					+ last_message + ", last_service_message=" + last_service_message + "]";
		}
		
	}
	
	
}
