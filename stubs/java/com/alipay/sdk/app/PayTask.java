// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (pays a signed order string: a billing service).
// pay() answers resultStatus 6001 (cancelled) unless a test has called setTestPaid(true) (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean testPaid;

	/** Test hook: only a test's own call may make pay() answer paid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
		// Unlike Alipay's PayTask, this stub shows no payment and answers a fixed result string.
		if (testPaid) return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
