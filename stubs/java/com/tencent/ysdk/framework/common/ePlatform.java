// Stand-in for Tencent YSDK's com.tencent.ysdk.framework.common.ePlatform (sign-in platform).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	WX(1), QQ(2);

	private final int value;

	ePlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
