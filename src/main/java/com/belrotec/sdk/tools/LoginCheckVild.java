/*
 * Validates login input formats with whole-string regular expressions; each method needs a
 * non-null string.
 */
package com.belrotec.sdk.tools;

/**
 * 输入格式校验
 */
public class LoginCheckVild {

	/**
	 * CHECK_NAME 用户名：3-18位字母数字或下划线；CHECK_PASSWORD 密码：6-20位字母数字；
	 * CHECK_YYB_NAME 登录名：用户名或以 yyb_ 开头的渠道帐号
	 */
	public static boolean checkValid(String str, int type) {
		switch (type) {
		case StatusCode.CHECK_NAME:
			return str.matches("[A-Za-z0-9_]{3,18}");
		case StatusCode.CHECK_PASSWORD:
			return str.matches("[A-Za-z0-9]{6,20}");
		case StatusCode.CHECK_YYB_NAME:
			// Java's \w is [A-Za-z0-9_], so "yyb_" plus 20 letters (24 characters) fails
			// CHECK_NAME but passes here.
			return checkValid(str, StatusCode.CHECK_NAME) || str.matches("yyb_\\w+");
		default:
			return false;
		}
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String str) {
		return str.matches("1\\d{10}");
	}

	/** 短信验证码：4-6位数字 */
	public static boolean isCheckNO(String str) {
		return str.matches("\\d{4,6}");
	}

	/** QQ号：5-11位数字，不以0开头 */
	public static boolean isQQ(String str) {
		return str.matches("[1-9]\\d{4,10}");
	}
}
