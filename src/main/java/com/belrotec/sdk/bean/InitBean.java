/*
 * Response bean for startup data: an update flag, version, URL and notice, several page URLs,
 * contact strings and int switches such as hide_ltd.
 */
package com.belrotec.sdk.bean;

public class InitBean extends BaseBean{
	public InitData data;
	
	@Override
	public String toString() {
		// Prints "null" when data is absent; InitData has no toString, so otherwise its default
		// identity form appears.
		return "InitBean [data=" + data + "]";
	}

	public class InitData{
		public int update;
		public int update_version;
		public String update_url;
		public String update_notice;
		public String activity_url;	
		public String gift_url;	
		public String bbs_url;	
		public String recommend_game_url;
		public String last_message_url;	
		public String service_center_url;
		public String message_center_url;
		public String agreement_url;	
		public int ysdk_can_switch_login;
		public String qq;
		public String tel;
		public String platform_service_qq;
		public int hide_ltd;
	
	}

}
