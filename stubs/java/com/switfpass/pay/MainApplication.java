// Stand-in for the SwiftPass (威富通) pay SDK's com.switfpass.pay.MainApplication (trade type names).
package com.switfpass.pay;

public class MainApplication {
	/** WeChat H5 (wap) pay. */
	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
