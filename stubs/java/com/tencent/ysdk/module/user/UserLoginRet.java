// Stand-in for Tencent YSDK's com.tencent.ysdk.module.user.UserLoginRet (sign-in record).
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

public class UserLoginRet extends BaseRet {
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String access_token = "";
	public String pay_token = "";

	public String getAccessToken() {
		return access_token;
	}

	public String getPayToken() {
		return pay_token;
	}
}
