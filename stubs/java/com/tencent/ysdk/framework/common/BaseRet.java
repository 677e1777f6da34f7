// Stand-in for Tencent YSDK's com.tencent.ysdk.framework.common.BaseRet (common result fields).
package com.tencent.ysdk.framework.common;

public class BaseRet {
	public int ret;
	public int flag;
}
