// Stand-in for the Ulopay H5 library's com.ulopay.android.h5_library.manager.CheckOderManager
// (asks the state of a WeChat prepay order: a billing service). Answers on the main looper with
// "NOTPAY" unless a test has called setTestPaid(true) ("SUCCESS").
package com.ulopay.android.h5_library.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CheckOderManager {
	private static boolean testPaid;

	public interface QueryPayListener {
		void getPayState(String payState);
	}

	/** Test hook: only a test's own call may make the order check answer paid. */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * This stub ignores url and prepayId, while the library queries the order.
	 */
	public void checkState(Activity activity, String url, String prepayId, final QueryPayListener listener) {
		final String state = testPaid ? "SUCCESS" : "NOTPAY";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.getPayState(state);
			}
		});
	}
}
