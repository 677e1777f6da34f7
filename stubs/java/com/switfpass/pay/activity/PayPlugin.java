// Stand-in for the SwiftPass pay SDK's com.switfpass.pay.activity.PayPlugin (WeChat H5 pay, a billing service).
// unifiedH5Pay starts the plugin's pay page for a result, as the plugin does; the page answers extra
// "resultCode" "fail" unless a test has called setTestPaid(true) ("success").
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	private static final int REQUEST_CODE = 0x5f7;
	private static boolean testPaid;

	/** Test hook: only a test's own call may make the pay page answer paid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	static boolean isTestPaid() {
		return testPaid;
	}

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, WapPayActivity.class);
		intent.putExtra("requestMsg", msg);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
