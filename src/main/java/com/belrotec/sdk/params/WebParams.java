/*
 * Holds a token, channel_ad_id and server_id as public fields, each with a setter; unset ints stay
 * 0.
 */
package com.belrotec.sdk.params;

public class WebParams {
	public String token;
	public int channel_ad_id;
	public int server_id;
	
	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}
	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}
	public void setToken(String token) {
		this.token = token;
	}

}
