// Stand-in for the Ulopay H5 library's com.ulopay.android.h5_library.manager.WebViewManager
// (shows the WeChat pay page of a prepay url in a web view).
package com.ulopay.android.h5_library.manager;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

public class WebViewManager {
	private final Activity activity;

	public WebViewManager(Activity activity, boolean flag) {
		this.activity = activity;
	}

	public void showWeiXinView(String url) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(webView);
		dialog.show();
	}
}
