/*
 * Login or registration request fields: the device identifiers channel_ad_id, random_id, imei and
 * mac, plus username, password and sdk_version. Gson uses these public field names as JSON keys.
 */
package com.belrotec.sdk.params;

public class UserParams {
	public int channel_ad_id;
	public String random_id;
	public String imei;
	public String mac;
	public String username;
	public String password;
	public String sdk_version;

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
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
}
