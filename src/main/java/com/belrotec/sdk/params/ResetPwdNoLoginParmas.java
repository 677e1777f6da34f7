/*
 * Carries a phone, sms_code and new_password together with the device fields random_id, imei, mac
 * and channel_ad_id. Every field is public and has a setter; unset strings stay null and
 * channel_ad_id stays 0.
 */
package com.belrotec.sdk.params;

public class ResetPwdNoLoginParmas {
	public String phone;
	public String random_id;
	public String imei;
	public String mac;
	public int channel_ad_id;
	public String sms_code;
	public String new_password;
	
	public void setPhone(String phone) {
		this.phone = phone;
	}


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


	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	
	
}
