/*
 * Bundles a token with an integer channel_ad_id as public fields, each with its own setter.
 */
package com.belrotec.sdk.params;

public class ComWebParams {
	public String token;
	public int channel_ad_id;
	
	public void setToken(String token) {
		this.token = token;
	}
	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}


}
