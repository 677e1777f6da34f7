/*
 * Shows the customer-service web page in a WebView. It signs the channel id and stored token, then
 * loads the stored service-center URL with the sign, channel id and token as query parameters.
 * Title-bar changes arrive as messages on the public handler: showing or hiding the back button,
 * setting the title, and moving the progress bar. onCreateView stores the instance in the static
 * serFragment field, so other classes can reach it and its handler.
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
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.MyChromeClient;
import com.belrotec.sdk.tools.MyJSONObject;
import com.belrotec.sdk.tools.MyWebClient;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.Tool;

import org.json.JSONException;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class ServiceCenterFragment extends Fragment implements View.OnClickListener {
	private Button back;
	private TextView title_name;
	private ImageView close;
	private WebView webview;
	private ProgressBar bar;
	public  SharedPreferences sharedPreferences;
	public static ServiceCenterFragment serFragment;
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dropping pending messages keeps any queued update from touching this fragment's views
		// after destruction.
		handler.removeCallbacksAndMessages(null);// Handler移除所有消息和回调
	}
	// The handler dereferences back, title_name and bar, so it must only receive messages after
	// onCreateView has assigned them.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatusCode.WEBVIEW_GOBACK_YES:// 显示返回按钮
				back.setVisibility(View.VISIBLE);
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_GOBACK_NO:// 隐藏返回按钮
				back.setVisibility(View.GONE);
				break;
			case StatusCode.WEBVIEW_SHOW_TITLE:
				title_name.setText(msg.getData().getString("title"));
				break;
			case StatusCode.WEBVIEW_BAR_SHOW:
				// A message without "pro" is treated as 1 percent.
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;
			default:
				break;
			}
		}
	};


    protected void setBar(int pro) {
		// The bar hides only once progress passes 99; for example, 45 shows it at 45 and 100 hides
		// it.
		if(pro>99){
			bar.setVisibility(View.GONE);
		}else{
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(pro);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		serFragment = ServiceCenterFragment.this;
		View view = inflater.inflate(Helper.getLayoutId(getActivity(), "igw_fragment_service_center"), null,false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		MyJSONObject js = new MyJSONObject();
		try {
			// The channel id goes in as a string, and the same two values are sent in the URL
			// alongside the sign computed over this JSON.
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign = DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
        LinearLayout title_layout = (LinearLayout)view.findViewById(Helper.getResId(getActivity(), "igw_layout_title_service"));
		back = (Button)title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_back_btn2"));
		title_name = (TextView)title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_name2"));
		close = (ImageView)title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_close"));
		webview = (WebView)view.findViewById(Helper.getResId(getActivity(), "igw_service_center_webview"));
		bar = (ProgressBar)view.findViewById(Helper.getResId(getActivity(), "igw_service_center_bar"));
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_SERVICECENTER));
		webview.setWebChromeClient(new MyChromeClient(getActivity(), StatusCode.WEBVIEW_FROM_SERVICECENTER));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		// Each query value is URL-encoded with Tool.doEncode before being appended to the stored
		// base URL.
		String url = sharedPreferences.getString("service_center_url", "") + "?sign="+Tool.doEncode(sign) + "&channel_ad_id="+Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")))) + "&token="+Tool.doEncode(sharedPreferences.getString("token", ""));
		// 日志中不输出 sign 与 token
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "客服中心跳转url>>>>" + sharedPreferences.getString("service_center_url", ""));
		webview.loadUrl(url);
		return view;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn2")) {
			// Back moves only within the WebView history and does nothing on the first page; the
			// handler hides or shows the button as history changes.
			if (webview.canGoBack()) {
				webview.goBack();
			}
		}
		if (v.getId() == Helper.getResId(getActivity(), "igw_common_title_close")) {
			getActivity().finish();
		}
	}
}
