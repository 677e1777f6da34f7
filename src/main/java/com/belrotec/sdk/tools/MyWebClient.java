/*
 * Watches page loads for one screen's web view. http and https links load in the view itself, and
 * any other scheme goes to the system as a VIEW intent. After each page finishes, the screen is
 * told whether the view can go back. The static send method is shared with MyChromeClient and maps
 * from to the handler of one of four fragments.
 */
package com.belrotec.sdk.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrotec.sdk.fragment.LastMessageFragment;
import com.belrotec.sdk.fragment.MessageCenterFragment;
import com.belrotec.sdk.fragment.ServiceCenterFragment;
import com.belrotec.sdk.fragment.WebFragment;

/**
 * 网页加载监听：页面加载完成后告知所属界面能否后退(WEBVIEW_GOBACK_YES/NO)，非http(s)链接交给系统打开
 */
public class MyWebClient extends WebViewClient {
	private int from;

	/**
	 * @param from StatusCode.WEBVIEW_FROM_* 所属界面
	 */
	public MyWebClient(int from) {
		this.from = from;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// false lets the WebView load the URL itself.
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK allows starting from the view's context, which need not be an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
		} catch (Exception e) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "MyWebClient:no app for " + url);
		}
		// true is returned even when no app took the link, so the view never loads a non-http URL.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		send(from, view.canGoBack() ? StatusCode.WEBVIEW_GOBACK_YES : StatusCode.WEBVIEW_GOBACK_NO, null);
	}

	/** 发消息给 from 所指界面的 handler */
	static void send(int from, int what, Bundle data) {
		Handler handler;
		switch (from) {
		case StatusCode.WEBVIEW_FROM_WEB:
			handler = WebFragment.webFragment.handler;
			break;
		case StatusCode.WEBVIEW_FROM_MESSAGECENTER:
			handler = MessageCenterFragment.mesFragment.handler;
			break;
		case StatusCode.WEBVIEW_FROM_SERVICECENTER:
			handler = ServiceCenterFragment.serFragment.handler;
			break;
		case StatusCode.WEBVIEW_FROM_LASTMESSAGE:
			handler = LastMessageFragment.lastFragment.handler;
			break;
		default:
			// An unknown from sends nothing.
			return;
		}
		Message msg = handler.obtainMessage(what);
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}
}
