// Stand-in for the SwiftPass pay SDK's H5 pay page (an activity started by PayPlugin.unifiedH5Pay for a result).
// It answers at once: RESULT_OK with extra "resultCode" "fail", or "success" when a test has set PayPlugin paid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WapPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("resultCode", PayPlugin.isTestPaid() ? "success" : "fail"));
		finish();
	}
}
