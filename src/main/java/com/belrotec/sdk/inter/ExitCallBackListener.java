package com.belrotec.sdk.inter;

/**
 * 游戏退出后的回调
 *
 */

public interface ExitCallBackListener {
	/**
	 * @param code 状态码
	 * @param msg  提示消息
	 */
	void callback(int code, String msg);
}
