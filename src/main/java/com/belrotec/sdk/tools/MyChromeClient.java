/*
 * Forwards a web view's loading progress and page title to one screen, each as a Bundle message
 * through MyWebClient.send, which picks that screen's handler by from.
 */
package com.belrotec.sdk.tools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页进度(WEBVIEW_BAR_SHOW, "pro")和标题(WEBVIEW_SHOW_TITLE, "title")告知所属界面
 */
public class MyChromeClient extends WebChromeClient {
	private int from;

	/**
	 * @param activity 所在界面
	 * @param from StatusCode.WEBVIEW_FROM_* 所属界面
	 */
	public MyChromeClient(Activity activity, int from) {
		// The activity argument is not kept; only from decides where messages go.
		this.from = from;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Bundle data = new Bundle();
		data.putInt("pro", newProgress);
		MyWebClient.send(from, StatusCode.WEBVIEW_BAR_SHOW, data);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Bundle data = new Bundle();
		data.putString("title", title);
		MyWebClient.send(from, StatusCode.WEBVIEW_SHOW_TITLE, data);
	}
}
