package com.belrotec.sdk.inter;

/**
 * Http回调接口
 */
public interface HttpCallBackListener {
	/**
	 * 开始连接
	 * @param flag  标签
	 */
	void onHttpStart(int flag);
	/**
	 * 获取返回数据成功
	 * @param flag  标签
	 * @param result  返回数据
	 */
	void onHttpSuccess(int flag, String result);
	/**
	 * 获取返回数据失败
	 * @param flag  标签
	 * @param msg  返回错误信息
	 */
	void onHttpError(int flag, String msg);
}
