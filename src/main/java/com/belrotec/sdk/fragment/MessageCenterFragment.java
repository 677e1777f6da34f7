/*
 * Shows the message center web page inside FloatActivity. onCreateView reads the from mode back
 * out of the fragment arguments, builds a signed URL from the stored message center base URL,
 * channel ad id and token, wires up the title bar and loads the page. The handler receives
 * back-history and progress messages and drives the back button label and the progress bar through
 * setBar. Back first steps through web history and hands over to FloatActivity's fragment 0 only
 * when none is left, while close finishes the activity. When from is 10, back starts hidden and
 * close is shown instead.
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
 * 消息中心fragment
 * @Title: MessageCenterFragment.java 
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MessageCenterFragment extends Fragment implements
		View.OnClickListener {
	// Mode passed at construction: 10 shows close and lets the handler show or hide back; any
	// other value keeps back visible with only its label changing.
	private int from;
	private WebView webview;
	private Button back;
	private TextView title_name;
	private ProgressBar bar;
	public SharedPreferences sharedPreferences;
	private ImageView close;
	// Holds the most recently constructed instance, since both constructors run the no-arg one.
	public static MessageCenterFragment mesFragment;
	
	// 界面重建时系统用无参构造恢复，from 从参数中取回
	public MessageCenterFragment() {
		mesFragment = this;
	}
	
	// from goes into the arguments rather than only a field, so a fragment recreated through the
	// no-arg constructor still finds it in onCreateView.
	public MessageCenterFragment(int from) {
		this();
		Bundle args = new Bundle();
		args.putInt("from", from);
		setArguments(args);
	}
	
	// 设置进度条进度
	protected void setBar(int progress) {
		// Any value above 99 hides the bar: 100 hides it, while 45 shows it at 45.
		if (progress > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		// The progress value is still applied when the bar is hidden.
		bar.setProgress(progress);
	}
	
	// WEBVIEW_GOBACK_YES and WEBVIEW_GOBACK_NO toggle the back button label; WEBVIEW_BAR_SHOW
	// carries page progress under the "pro" key, defaulting to 1 when absent.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatusCode.WEBVIEW_GOBACK_YES:
				// Only in mode 10 does visibility follow web history; elsewhere back stays
				// visible.
				if(from == 10){
					back.setVisibility(View.VISIBLE);
				}
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_GOBACK_NO:
				if(from == 10){
					back.setVisibility(View.GONE);
				}
				// With no history the label is cleared, but outside mode 10 the button stays
				// clickable and a click falls through to onBackClick.
				back.setText("");
				break;
			case StatusCode.WEBVIEW_BAR_SHOW:
				Bundle data = msg.getData();
				// A message without "pro" shows the bar at 1.
				int progress = data.getInt("pro", 1);
				setBar(progress);
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no progress or back-button update is handled after the fragment
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"igw_fragment_message_center"), null, false);
		// Must be read before the title bar setup below, which branches on it.
		from = getArguments().getInt("from");
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info",
				Context.MODE_PRIVATE);
		MyJSONObject js = new MyJSONObject();
		try {
			// A stored channel_ad_id wins over the configured channelAdId; the URL below uses the
			// same lookup, so the signed value and the query value match.
			js.put("channel_ad_id",
					String.valueOf(sharedPreferences.getInt(
							"channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sign covers the JSON of channel_ad_id and token; if a put throws, it covers only
		// what was added before it.
		String sign = DesTool.getSign(getActivity(), js.toString(),
				sharedPreferences);
		// Result is base?sign=...&channel_ad_id=...&token=..., with each value passed through
		// Tool.doEncode.
		String url = sharedPreferences.getString("message_center_url", "")
				+ "?sign=" + Tool.doEncode(sign)
				+ "&channel_ad_id="
				+ Tool.doEncode(sharedPreferences.getInt(
						"channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")) + "")
				+ "&token="
				+ Tool.doEncode(sharedPreferences.getString("token", ""));
		// Only the base URL is logged, not the signed query.
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "消息中心跳转url>>>>" + sharedPreferences.getString("message_center_url", ""));
		LinearLayout title_layout = (LinearLayout) v
				.findViewById(Helper.getResId(getActivity(),
						"igw_layout_title_mesct"));
		back = (Button) title_layout.findViewById(Helper.getResId(getActivity(),
				"igw_common_back_btn2"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_title_name2"));
		close = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_title_close"));
		webview = (WebView) v.findViewById(Helper.getResId(getActivity(),
				"igw_mes_center_webview"));
		bar = (ProgressBar) v.findViewById(Helper.getResId(getActivity(),
				"igw_mes_center_bar"));
		title_name.setText("消息中心");
		if(from == 10){
			back.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_MESSAGECENTER));
		webview.setWebChromeClient(new MyChromeClient(getActivity(),StatusCode.WEBVIEW_FROM_MESSAGECENTER));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		// Loading happens in onCreateView, so each recreated view reloads the page from the start.
		webview.loadUrl(url);
		return v;
	}
	
	// The cast requires the host to be FloatActivity, or a ClassCastException is thrown.
	protected void onBackClick() {
		((FloatActivity) getActivity()).setCurFragment(0);
	}
	
	@Override
	public void onClick(View v) {
		// View ids are resolved by name at click time through Helper, not through generated
		// constants.
		if (v.getId() == Helper.getResId(getActivity(),
				"igw_common_back_btn2")) {
			// Web history is consumed before leaving the page.
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				onBackClick();
			}
		}
		if(v.getId() == Helper.getResId(getActivity(), "igw_common_title_close")){
			getActivity().finish();
		}
	}
}
