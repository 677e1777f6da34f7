/*
 * Collects shared constants for the SDK: integer status, pay-type, log-level, anti-addiction and
 * web-view codes, plus the names used to find and read the bundled config.
 */
package com.belrotec.sdk.tools;

public class StatusCode {
	/**
	 * These are static final primitives or string literals, so they are compile-time constants
	 * inlined into callers, and changing a value requires recompiling the code that uses it.
	 */
	public static final boolean isDebug = false;
	public static final int TOAST_SHOW_TIME =2500;
	//status_code
	public static final String DATA_KEY ="belrotec_sdk_info";
	/**
	 * The codes from INIT_FAIL to PAY_TAG_WXGFPAY run from 0 to 43 without gaps or repeats, so any
	 * two of them can be told apart even across groups.
	 */
	public static final int INIT_FAIL=0;
	public static final int INIT_SUCCESS=1;
	public static final int LOGIN_SUCCESS=2;
	public static final int LOGIN_CLOSE=3;
	public static final int LANDSCAPE=4;
	public static final int PORTRAIT=5;
	public static final int EXIT_GAME=6;
	public static final int CONTINUE_GAME=7;
	public static final int CHECK_NAME=8;
	public static final int CHECK_PASSWORD=9;
	public static final int PAY_STATIC_SUCCESS=10;
	public static final int PAY_STATIC_EXIT=11;
	public static final int PAY_STATIC_ING=12;



	public static final int OTHER_FAIL=13;

	public static final int PASS_SUCCESS=14;
	public static final int PASS_FAIL=15;
	public static final int PAY_TAG_ALIPAY=16;
	public static final int PAY_TAG_YEEPAY=17;
	public static final int PAY_TAG_WFTPAY=18;
	public static final int PAY_TAG_UNIONPAY=19;
	public static final int PAY_TAG_ZWXPAY=20;
	//打印等级
	public static final int LOG_LEVEL_TOP=21;
	public static final int LOG_LEVEL_COMMON=22;
	//防沉迷
	public static final int CER_FROM_LOGIN_COMMON=23;
	public static final int CER_FROM_LOGIN_TOBIND=24;
	public static final int CER_FROM_PAY=25;
	public static final int CER_TYPE_LOGIN_NO=26;
	public static final int CER_TYPE_LOGIN_FORCE=27;
	public static final int CER_TYPE_LOGIN_COMMON=28;
	public static final int CER_TYPE_PAY_COMMON=29;
	public static final int CER_TYPE_PAY_FORCE=30;

	public static final int PAY_LIMIT_FORCE=31;
	public static final int PAY_LIMIT_COMMON=32;

	//加载链接的情况
	public static final int WEBVIEW_GOBACK_YES=33;
	public static final int WEBVIEW_GOBACK_NO=34;
	public static final int WEBVIEW_BAR_SHOW=35;
	public static final int WEBVIEW_FROM_WEB=36;
	public static final int WEBVIEW_FROM_MESSAGECENTER=37;
	public static final int WEBVIEW_FROM_SERVICECENTER=38;
	public static final int WEBVIEW_SHOW_TITLE=39;
	public static final int WEBVIEW_FROM_LASTMESSAGE=40;

	public static final int CHECK_YYB_NAME =41;
	public static final int PAY_TAG_XZFPAY=42;
	public static final int PAY_TAG_WXGFPAY=43;














	/**
	 * 配置文件相关
	 */
	public static final String CONFIG_NAME="package_config";
	/**
	 * CONFIG_NAME above is the prefix MetaConfig matches under META-INF/ in the APK, and these
	 * names are grouped with it under the config heading.
	 */
	public static final String CONFIG_NAME_APPKEY="appKey";
	public static final String CONFIG_NAME_CHANNELID="channelAdId";
	public static final String CONFIG_NAME_SIGN="sign";
	public static final String SDK_VERSION="1.0.0";
}
