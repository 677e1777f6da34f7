/*
 * Carries only a token; InterTool fills it from saved preferences before posting.
 */
package com.belrotec.sdk.params;

/**
 * 通用请求参数
 *
 */
public class ComParams {
	public String token;

	public void setToken(String token) {
		this.token = token;
	}
	
}
