// Stand-in for Tencent YSDK's com.tencent.ysdk.module.user.UserListener (sign-in notifications).
package com.tencent.ysdk.module.user;

public interface UserListener {
	void OnLoginNotify(UserLoginRet ret);

	void OnWakeupNotify(WakeupRet ret);

	void OnRelationNotify(UserRelationRet ret);
}
