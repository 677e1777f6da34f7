package com.belrotec.sdk.inter;

/**
 * 用户回调接口
 */
public interface UserCallBackListener {
	/**
	 * 登录失败需要执行的操作
	 * @param msg 提示消息
	 */
	void onLoginFailed(String msg);
	/**
	 * 正常登录成功
	 * @param isFirstLogin 是否首次登录
	 * @param hasCollectionAccount 是否收藏了帐号
	 * @param data 登录成功返回数据
	 */
	void onLoginSuccess(int isFirstLogin, int hasCollectionAccount, String data);

	/**
	 * 退出登录
	 */
	void onLogout();

}
