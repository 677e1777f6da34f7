/*
 * Shows a LENGTH_LONG toast and cancels it on the main thread after time milliseconds, so time can
 * shorten the display but not lengthen it.
 */
package com.belrotec.sdk.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastTool {

	/** 显示约 time 毫秒的Toast */
	public static void showToast(Context context, String msg, int time) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, time);
	}
}
