/*
 * Serializable holder for a uid, an int timestamp and a sign string. Plain getters and setters
 * wrap fields that are also public.
 */
package com.belrotec.sdk.bean;

import java.io.Serializable;

public class GwUser implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = -8342264696654077387L;
	public String sign;
	public int tstamp;
	public int uid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTstamp() {
		return tstamp;
	}

	public void setTstamp(int tstamp) {
		this.tstamp = tstamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
