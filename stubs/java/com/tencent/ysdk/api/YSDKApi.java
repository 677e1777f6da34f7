// Stand-in for Tencent YSDK's com.tencent.ysdk.api.YSDKApi (QQ/WeChat sign-in and pay: a sign-in and billing service).
// login() makes its own open id, tokens, pf and pf_key and keeps that record; recharge() answers unpaid
// unless a test has called setTestPaid(true); login() fails with a flag only after a test's setTestLoginFlag(flag).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.security.SecureRandom;

public class YSDKApi {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static UserListener userListener;
	private static UserLoginRet record;
	private static int recordPlatform;
	private static boolean testPaid;
	private static int testLoginFlag;

	/** Test hook: only a test's own call may make recharge() answer paid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/** Test hook: the next login() fails with this YSDK flag (e.g. 1002 QQ login failed) and keeps no record; 0 = sign in. */
	public static void setTestLoginFlag(int flag) {
		testLoginFlag = flag;
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	/**
	 * This stub keeps no listener, while YSDK keeps it and asks it for crash-report data.
	 */
	public static void setBuglyListener(BuglyListener listener) {
	}

	public static void login(ePlatform platform) {
		if (testLoginFlag != 0) {
			final UserLoginRet f = new UserLoginRet();
			f.ret = 1;
			f.flag = testLoginFlag;
			testLoginFlag = 0;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (userListener != null) userListener.OnLoginNotify(f);
				}
			});
			return;
		}
		UserLoginRet r = new UserLoginRet();
		r.open_id = hex(16).toUpperCase();
		r.access_token = hex(16);
		r.pay_token = hex(16);
		r.pf = "desktop_m_" + platform.name().toLowerCase() + "-" + hex(4);
		r.pf_key = hex(16);
		record = r;
		recordPlatform = platform.val();
		notifyLogin();
	}

	/** Fills ret from the kept record; returns its platform, 0 when there is none. */
	public static int getLoginRecord(UserLoginRet ret) {
		UserLoginRet r = record;
		if (r == null) {
			ret.ret = 1;
			ret.flag = 3100;
			return 0;
		}
		copy(r, ret);
		return recordPlatform;
	}

	public static void logout() {
		record = null;
	}

	/**
	 * This stub ignores every argument but listener and shows no pay screen, while YSDK opens its
	 * recharge page.
	 */
	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExt, final PayListener listener) {
		final PayRet ret = new PayRet();
		if (testPaid) {
			ret.payState = 0;
		} else {
			ret.ret = 1;
			ret.flag = 4001;
			ret.payState = 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}

	/** YSDK signs the kept record in again at start. */
	public static void onCreate(Activity a) {
		if (record != null) notifyLogin();
	}

	/**
	 * This stub does nothing here, while YSDK reads platform wake-up and login results from the
	 * intent.
	 */
	public static void handleIntent(Intent i) {
	}

	public static void onResume(Activity a) {
	}

	public static void onPause(Activity a) {
	}

	public static void onStop(Activity a) {
	}

	public static void onDestroy(Activity a) {
	}

	public static void onRestart(Activity a) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void notifyLogin() {
		final UserLoginRet ret = new UserLoginRet();
		copy(record, ret);
		ret.ret = 0;
		ret.flag = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userListener != null) userListener.OnLoginNotify(ret);
			}
		});
	}

	private static void copy(UserLoginRet from, UserLoginRet to) {
		to.ret = from.ret;
		to.flag = from.flag;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.access_token = from.access_token;
		to.pay_token = from.pay_token;
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
