package com.belrotec.sdk.inter;

/**
 * 初始化完成后回调函数
 * 
 */
public interface InitCallBackListener {
	/**
	 * 返回结果码及信息
	 * @param code  状态码
	 * @param msg  提示消息
	 */
	void callback(int code, String msg);
}
