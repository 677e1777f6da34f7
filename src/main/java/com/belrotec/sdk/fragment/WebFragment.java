/*
 * Shows a web page inside the SDK. onCreateView reads the title and url arguments, appends signed
 * query parameters, and configures a JavaScript-enabled WebView with the SDK's client, chrome
 * client and download listener before loading it. The public static webFragment field exposes the
 * most recently constructed instance. handler takes StatusCode messages that toggle the back
 * button and drive the progress bar. The close icon finishes the activity, and the back button
 * steps through WebView history.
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

import com.belrotec.sdk.inter.MyDownLoadListener;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.MyChromeClient;
import com.belrotec.sdk.tools.MyJSONObject;
import com.belrotec.sdk.tools.MyWebClient;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.Tool;

import org.json.JSONException;

/**
 * Shows a URL in a WebView. The token, channel and sign query string is added to the original
 * URL in each onCreateView.
 */
@SuppressLint({"ValidFragment","SetJavaScriptEnabled","HandlerLeak","WorldReadableFiles","WorldWriteableFiles"})
public class WebFragment extends Fragment implements View.OnClickListener {
	private WebView webview;
	// Overwritten by every constructor call, including the no-arg constructor used on restore, so
	// it refers to the latest instance.
	public static WebFragment webFragment;
	String mURL;//获取到的链接地址
	String mTitle;
	private Button back;
	private ImageView close;
	private TextView title_name;
	private ProgressBar bar;
	public SharedPreferences sharedPreferences;
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// WEBVIEW_GOBACK_NO hides the back button and WEBVIEW_GOBACK_YES shows it as "上一页".
			// WEBVIEW_BAR_SHOW carries page progress in "pro", and the default is 1 when the key is absent.
			case StatusCode.WEBVIEW_GOBACK_NO:
				back.setVisibility(View.INVISIBLE);
				break;
			case StatusCode.WEBVIEW_GOBACK_YES:
				back.setVisibility(View.VISIBLE);
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_BAR_SHOW:
				setBar(msg.getData().getInt("pro",1));
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	// 界面重建时系统用无参构造恢复，标题和链接从参数中取回
	public WebFragment() {
		webFragment = this;
	}
	
	@SuppressLint("ValidFragment")
	public WebFragment(String title,String url){
		// Chains to the no-arg constructor so webFragment is set on both paths.
		this();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		// setArguments must be called before the fragment is attached, which the constructor
		// guarantees.
		setArguments(args);
	}
	
	// 100 hides the bar with GONE, while 99 or less shows it. The value is set in both cases, so a
	// hidden bar still holds the last progress.
	protected void setBar(int progress) {
		if(progress > 99){
			bar.setVisibility(View.GONE);
		}else{
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(progress);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),"igw_fragment_web"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		// 每次建视图都从原链接加参数
		mTitle = getArguments().getString("title");
		mURL = getArguments().getString("url");
		// Only the exact title "礼包中心" selects the gift variant, which also signs and sends
		// server_id.
		if(mTitle.equals("礼包中心")){
			setGiftUrl();
		}else{
			setOtherUrl();
		}
		LinearLayout title_layout = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "igw_layout_title_web"));
		back = (Button) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_back_btn2"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_name2"));
		close = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_close"));
		webview = (WebView)v.findViewById(Helper.getResId(getActivity(), "igw_web_webview"));	
		bar = (ProgressBar) v.findViewById(Helper.getResId(getActivity(), "igw_web_bar"));
		title_name.setText(mTitle);
		// The clients and download listener are set before loadUrl, so they handle the first page
		// load.
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_WEB));
		webview.setWebChromeClient(new MyChromeClient(getActivity(),StatusCode.WEBVIEW_FROM_WEB));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		webview.loadUrl(mURL);
		close.setOnClickListener(this);
		back.setOnClickListener(this);
		return v;
	}
	

	private void setOtherUrl() {
		MyJSONObject js = new MyJSONObject();
		try {
			// Uses the stored channel_ad_id, or Tool.getConfigId(..., "channelAdId") when the key
			// is absent. It is converted to a string, so the signed JSON holds only strings.
			js.put("channel_ad_id",String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token",sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sign covers js.toString(), so the query values below must equal the ones put into
		// js.
		String sign = DesTool.getSign(getActivity(),js.toString(),sharedPreferences);
		// mURL, the original link again on each call, gets "?sign=..." appended with no check for an
		// existing query. Each value is passed through Tool.doEncode and matches the value signed in js.
		mURL = mURL + 
				"?sign=" + Tool.doEncode(sign) + 
				"&channel_ad_id=" + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")))) + 
				"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
	}

	private void setGiftUrl() {
		MyJSONObject js = new MyJSONObject();
		try {
			js.put("channel_ad_id",String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			// serverId falls back to 0 when absent. The same fallback is used again when building
			// the query so it matches the signed value.
			js.put("server_id",String.valueOf(sharedPreferences.getInt("serverId", 0)));
			js.put("token",sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign = DesTool.getSign(getActivity(),js.toString(),sharedPreferences);		
		// Same construction as setOtherUrl with server_id added. Each query value is re-read from
		// preferences with the same defaults used for the signature.
		mURL = mURL + 
				"?sign=" + Tool.doEncode(sign) + 
				"&channel_ad_id=" + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")))) + 
				"&server_id=" + Tool.doEncode(String.valueOf(sharedPreferences.getInt("serverId", 0))) + 
				"&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
	}
	
	private void onBackToGameClick() {
		getActivity().finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "igw_common_title_close")) {
			onBackToGameClick();
		}else if(v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn2")){
			// The back button acts only when the WebView has history; otherwise the click does
			// nothing.
			if(webview.canGoBack()){
				webview.goBack();
			}
		}
	}
}
