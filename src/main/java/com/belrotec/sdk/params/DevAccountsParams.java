/*
 * Device fields for an account request: channel id, random id, IMEI and MAC. Gson uses the public
 * field names as keys.
 */
package com.belrotec.sdk.params;

public class DevAccountsParams {
	public int channel_ad_id;
	public String random_id;
	public String imei;
	public String mac;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}
	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
}
