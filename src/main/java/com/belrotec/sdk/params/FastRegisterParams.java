/*
 * Holds one public channel_ad_id with a setter; it stays 0 until set.
 */
package com.belrotec.sdk.params;

public class FastRegisterParams {
	public int channel_ad_id;
	
	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}
	
	

	
}
