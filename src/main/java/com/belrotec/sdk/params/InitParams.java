/*
 * Gathers a channel id, a random_id, the device identifiers imei and mac, brand, model, network
 * type, and the game, SDK and Android versions. Every field is public and also has a setter, so
 * callers may fill it either way; unset strings stay null and channel_ad_id stays 0.
 */
package com.belrotec.sdk.params;

public class InitParams {
	public int channel_ad_id;//渠道id
	public String random_id;
	public String imei;//设备imei码
	public String mac;//mac
	public String brand;//手机品牌
	public String model;//手机型号
	public String net_type;//网络类型
	public String game_version;//游戏版本号
	public String sdk_version;//sdk版本号
	public String os_version;//安卓系统版本号
	
	/**
	 * Lists every field by name in one bracketed line; string concatenation prints null for any
	 * field left unset.
	 */
	@Override
	public String toString() {
		return "InitParams [channel_ad_id=" + channel_ad_id + ", random_id="
				+ random_id + ", imei=" + imei + ", mac=" + mac + ", brand="
				+ brand + ", model=" + model + ", net_type=" + net_type
				+ ", game_version=" + game_version + ", sdk_version="
				+ sdk_version + ", os_version=" + os_version + "]";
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
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}
	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	
	

	
}
