package com.belrotec.sdk.inter;

/**
 * 支付完成后的回调
 *
 */

public interface PayCallBackListener {
	/**
	 * @param code 状态码
	 */
	void callback(int code);
}
