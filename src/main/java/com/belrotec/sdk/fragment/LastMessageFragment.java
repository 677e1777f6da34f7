/*
 * Shows the message center page in a WebView. onCreateView reads the base URL, channel id, token
 * and message update time from the "belrotec_sdk_info" preferences. It signs a JSON object of
 * channel id and token with DesTool.getSign and loads the assembled URL. Progress and history
 * state arrive as messages on the public handler, which drive the progress bar and relabel the
 * back button. The back button walks the WebView history first and leaves the page through
 * FloatActivity only when there is none; the close icon finishes the activity.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.inter.MyDownLoadListener;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.MyChromeClient;
import com.belrotec.sdk.tools.MyJSONObject;
import com.belrotec.sdk.tools.MyWebClient;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.Tool;

import org.json.JSONException;

/**
 * 最新消息
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class LastMessageFragment extends Fragment implements View.OnClickListener {
	private Button back;
	private TextView title_name;
	private ImageView close;

	private ProgressBar bar;
	private WebView webview;
	public SharedPreferences sharedPreferences;
	// Static reference to the instance whose view was created most recently; it is assigned in
	// onCreateView and never cleared in this class.
	public static LastMessageFragment lastFragment;
	// 交互
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新进度条
			case StatusCode.WEBVIEW_BAR_SHOW:
				// Progress percentage is read from the "pro" key; a message without that key is
				// treated as 1.
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;
			// 上一页
			case StatusCode.WEBVIEW_GOBACK_YES:
				back.setText("上一页");
				break;
			// 消息列表
			case StatusCode.WEBVIEW_GOBACK_NO:
				back.setText("消息列表");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued progress and back-label messages so that none of them reach the views after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	// The bar is hidden once progress exceeds 99, so 100 hides it while 99 keeps it visible; the
	// progress value is applied in both cases.
	protected void setBar(int p) {
		if (p > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(p);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lastFragment = this;
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "igw_fragment_last_message"),
				null, false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		
		// 接口自定义参数
		String url = sharedPreferences.getString("last_message_url", "");

		MyJSONObject js = new MyJSONObject();
		try {
			// The stored channel id is used first, and the configured channelAdId only when the
			// preference is absent; the query string below repeats the same rule, so the signed
			// value and the sent value match.
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign=DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
		
		// The encoded update time is appended directly to the base URL, followed by a query with
		// sign, channel_ad_id and token. Because "?sign=" is always appended here, the log line
		// below always finds it when it cuts the URL.
		url = url+Tool.doEncode(String.valueOf(sharedPreferences.getInt("message_update_time", 0)))+
				"?sign="+Tool.doEncode(sign)+"&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))))+
				"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
		// 日志中不输出签名和token
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "最新消息跳转url>>>>"+url.substring(0, url.indexOf("?sign=")));
		
		LinearLayout title_layout = (LinearLayout) v
				.findViewById(Helper.getResId(getActivity(),
						"igw_layout_title_lastmes"));
		back = (Button) title_layout.findViewById(Helper.getResId(getActivity(),
				"igw_common_back_btn2"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_title_name2"));
		close = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(),
				"igw_common_title_close"));

		webview = (WebView) v.findViewById(Helper.getResId(getActivity(),
				"igw_last_mes_webview"));
		bar = (ProgressBar) v.findViewById(Helper.getResId(getActivity(),
				"igw_last_mes_bar"));

		title_name.setText("消息中心");

		back.setOnClickListener(this);
		close.setOnClickListener(this);

		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_LASTMESSAGE));
		webview.setWebChromeClient(new MyChromeClient(getActivity(),
				StatusCode.WEBVIEW_FROM_LASTMESSAGE));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));

		webview.loadUrl(url);

		return v;
	}
	
	// The cast assumes the hosting activity is a FloatActivity; any other host throws
	// ClassCastException.
	protected void onBackClick() {
		((FloatActivity)getActivity()).setCurFragment(8);
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == Helper.getResId(getActivity(),
				"igw_common_back_btn2")) {
			// Back steps through the page history first; only when there is no history does it
			// leave through onBackClick.
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				onBackClick();
			}
		}
		// 关闭
		if (v.getId() == Helper.getResId(getActivity(),
				"igw_common_title_close")) {
			getActivity().finish();
		}
	}
}
