/*
 * Handles a WebView download request by showing a toast that points to the phone's download
 * manager, then passing only the URL to Tool.download.
 */
package com.belrotec.sdk.inter;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

/**
 * 游戏下载监听
 * 
 */
public class MyDownLoadListener implements DownloadListener {

	/**
	 * The activity used for both the toast and the download call.
	 */
	private Activity context;

	/**
	 * 构造方法
	 * @param context  当前界面
	 */
	public MyDownLoadListener(Activity context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		ToastTool.showToast(context, "开始下载游戏，可到手机的“下载管理”中查看任务.", StatusCode.TOAST_SHOW_TIME);
		// 开始下载
		Tool.download(context, url);

	}

}
