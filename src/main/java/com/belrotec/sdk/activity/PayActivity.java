/*
 * Runs a payment screen for one purchase. onCreate reads the PaymentInfo extra, then posts a
 * signed request for the available pay methods and shows them in a three-column grid. Tapping a
 * method posts a signed order request, and doPay uses the reply's pay_type to pick the channel: an
 * SDK call, a web view or a web dialog. Results come back through onActivityResult, the onResume
 * order check, or PAY_RESULT_* messages sent to pHandler through the static PayAct. These switch
 * the screen to a result panel, and the close or back button then reports success or exit to
 * BelroTec.payListener and finishes.
 */
package com.belrotec.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.adapter.GridViewAdapter;
import com.belrotec.sdk.alipay.AlixPay;
import com.belrotec.sdk.bean.PayBean;
import com.belrotec.sdk.bean.PayListBean;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.PayParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;
import com.belrotec.sdk.view.MyGridView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.ulopay.android.h5_library.manager.CheckOderManager;
import com.ulopay.android.h5_library.manager.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 充值界面
*/
@SuppressLint("HandlerLeak")
public class PayActivity extends Activity implements HttpCallBackListener,AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Request code passed to HttpTool and handed back in each callback, so the method-list reply
	 * can be told apart from the order reply (REQUEST_PAY).
	 */
	private static final int REQUEST_LIST = 0;
	
	private static final int REQUEST_PAY = 1;
	
	private GridViewAdapter adapter;
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * The grid item the user chose. Its "pay_type" entry drives doPayTask, doPay and
	 * checkBackData, so it must be set before an order is requested.
	 */
	private HashMap<String, String> cmap=new HashMap<String, String>();
	
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	
	private MyGridView gridView;
	
	/**
	 * dialog holds the latest loading dialog from onHttpStart and is cancelled when a reply or
	 * error arrives. webDialog holds the dialog of the web-based channels, so a result message can
	 * dismiss it.
	 */
	private Dialog dialog,webDialog;
	
	private LinearLayout line;
	
	private LinearLayout line_pay_gridview;
	
	private LinearLayout line_pay_info;
	
	private TextView pay_money_text;
	
	private TextView pay_count_text;
	
	private TextView result_info_text;
	
	private PaymentInfo paymentInfo;
	
	private Button back_to_game;
	
	private ImageView close_btn;
	
	/**
	 * Set once an order has been created. From then on onItemClick ignores taps, so each screen
	 * places at most one successful order.
	 */
	private boolean isPaying;
	
	private String orderId;
	
	/**
	 * True while the zwxpay web view is out. The next onResume checks that order's state and then
	 * clears the flag.
	 */
	private boolean isZWXPaying;
	
	/**
	 * Decides whether the back and close buttons report success or exit to the caller.
	 */
	private boolean isPaySuccess;
	
	private String zwx_prepay_id;
	
	private String zwx_prepay_url;
	
    /**
     * Static handle to the live activity, set in onCreate, so code elsewhere can reach pHandler.
     */
    public static PayActivity PayAct = null;
	
	/**
	 * PAY_RESULT_* codes switch the screen to the result panel. PAY_CP_* codes report to the
	 * caller and close the screen.
	 */
	public static final int PAY_RESULT_SUCCESS = 2;
	
	public static final int PAY_RESULT_FAIL = 3;
	
	public static final int PAY_CP_SUCCESS = 4;
	
	public static final int PAY_CP_FAIL = 5;
	
	public Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   
			case PAY_RESULT_SUCCESS:
				// The flag is set before the panel is shown, so a later button tap reports the
				// right status.
				isPaySuccess = true;
				if(null != webDialog) webDialog.dismiss();
				showPayResultView(1);
				break;
				
			case PAY_RESULT_FAIL:
				isPaySuccess = false;
				if(null != webDialog) webDialog.dismiss();
				showPayResultView(0);
				break;
				
			case PAY_CP_SUCCESS:
				BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);
				finish();
				break;
				
			case PAY_CP_FAIL:
				BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
				finish();
				break;
			default:
				break;

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Helper.getLayoutId(this, "igw_pay_view"));
		// Supplies the "token" used in both requests and is passed to DesTool.getSign.
		sharedPreferences=getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		// paymentInfo is read later for amount, item, role and server, so the launching intent
		// must carry "payment_info".
		paymentInfo=(PaymentInfo) getIntent().getSerializableExtra("payment_info");
		PayAct=this;
		isPaying=false;
		isZWXPaying=false;
		isPaySuccess=false;
		initView();
		// Runs last, after the views and the preferences it needs are ready.
		doListTask();
	}
	
	private void initView(){
		line=(LinearLayout)findViewById(Helper.getResId(this, "igw_pay_line"));
		WindowManager m=getWindowManager();
		Display display=m.getDefaultDisplay();
		int w;
		// The panel takes a share of the screen width: a 1080 px portrait screen gives 864 px
		// (0.8), and a 1920 px landscape screen gives 844 px (0.44, truncated by the cast).
		if(!Tool.isLandscape(PayActivity.this)) w=(int)(display.getWidth()*0.8);
		else w=(int)(display.getWidth()*0.44);
		android.view.ViewGroup.LayoutParams param=line.getLayoutParams();
		param.width=w;
		line.setLayoutParams(param);
		line_pay_info=(LinearLayout)findViewById(Helper.getResId(this, "igw_line_payinfo"));
		line_pay_gridview=(LinearLayout)findViewById(Helper.getResId(this, "igw_line_gridview"));
		result_info_text=(TextView)findViewById(Helper.getResId(this, "igw_pay_result_view"));
		pay_money_text=(TextView)findViewById(Helper.getResId(this, "igw_pay_money_view"));
		pay_count_text=(TextView)findViewById(Helper.getResId(this, "igw_pay_count_view"));
		close_btn=(ImageView)findViewById(Helper.getResId(this, "igw_pay_top_close"));
		back_to_game=(Button)findViewById(Helper.getResId(this, "igw_pay_back"));
		TextView top_title=(TextView)findViewById(Helper.getResId(this, "igw_pay_top_title"));
		top_title.setText("支付中心");
		gridView=(MyGridView)findViewById(Helper.getResId(this, "igw_payway_list"));
		gridView.setOnItemClickListener(this);
		back_to_game.setOnClickListener(this);
		close_btn.setOnClickListener(this);
	}
	
	private void doListTask(){
		// Fixed set of pay types asked for. The server reply decides which of them appear in the
		// grid.
		String payWayList= "[\"alipay\",\"wftpay\",\"unionpay\",\"zwxpay\",\"xzfpay\",\"wxgfpay\"]";
		JSONObject json=new JSONObject();
		try {
			JSONArray array=new JSONArray(payWayList);
			json.put("token", sharedPreferences.getString("token", ""));
			json.put("my_type_list", array);
			// The sign is computed over the same JSON text that is posted as the body, and is
			// appended to the URL.
			String sign=DesTool.getSign(this, json.toString(), sharedPreferences);
			LogUtils.i(StatusCode.LOG_LEVEL_TOP, "请求支付列表post>>>>"+array.toString());
			HttpTool.getInstance().postJson(REQUEST_LIST, StaticVariable.USER_PAYLIST+sign, json.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	
	protected void getListDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "请求支付列表back>>>>"+data);
		PayListBean bean=GsonUtils.GsonToBean(data, PayListBean.class);
		// errno 1 loads the grid, and errno 2 shows the token error. Any other value shows the
		// server's msg, reports exit and closes the screen.
		if(bean.errno==1) loadListSuccess(bean.data.pay_list);
		else if(bean.errno==2){
			dialog.cancel();
			Helper.showTokenErro(this);
		}
		else{
			dialog.cancel();
			ToastTool.showToast(PayActivity.this, bean.msg, StatusCode.TOAST_SHOW_TIME);
			BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
			finish();
		}
	}
	
	private void loadListSuccess(List<PayListBean.PayListItem> pay_list){
		pay_money_text.setText("¥"+paymentInfo.getAmount()+"元");
		pay_count_text.setText(paymentInfo.getItemName()+"x"+paymentInfo.getCount());
		// list is replaced by what Helper.getPayList builds from the server items.
		list=Helper.getPayList(pay_list, list);
		if(list.size()>0){
		  adapter=new GridViewAdapter(PayActivity.this, list);
		  gridView.setNumColumns(3);
		  gridView.setAdapter(adapter);
		  dialog.cancel();
		}
		else {
			dialog.cancel();
			ToastTool.showToast(PayActivity.this, "进入充值中心失败，获取列表失败！", StatusCode.TOAST_SHOW_TIME);
			BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
			finish();
		}
	}
	
	private void doPayTask(){
		PayParams params=new PayParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setMoney(String.valueOf(paymentInfo.getAmount()));
		params.setRole_name(paymentInfo.getGameRole());
		params.setServer_id(paymentInfo.getServerId());
		params.setExtra_info(paymentInfo.getExtraInfo());
		params.setPay_type(cmap.get("pay_type"));
		// The signature covers the serialized params, which are serialized again to form the body.
		String sign=DesTool.getSign(this, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_PAY, StaticVariable.USER_PAYPOST+sign, GsonUtils.GsonString(params), this);
	}
	
	

	protected void getPayDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "请求支付订单back>>>>"+data);
		dialog.cancel();
		// errno and msg are read as raw fields first, so a failure reply is never bound to
		// PayBean.
		String errno=GsonUtils.getNoteGsonString(data, "errno");
		String msg=GsonUtils.getNoteGsonString(data, "msg");
		if(errno.equals("1")){
			PayBean bean=GsonUtils.GsonToBean(data, PayBean.class);
			orderId=bean.data.order_id;
			// isPaying is set only after a successful order, so a failed order request leaves the
			// grid usable.
			isPaying=true;
			doPay(bean.data,data);
		}
		else if(errno.equals("2")) Helper.showTokenErro(this);
		else ToastTool.showToast(PayActivity.this, msg, StatusCode.TOAST_SHOW_TIME);
	}
	
	
	/**
	 * Branches on the chosen pay_type, and each one uses different PayData fields. A pay_type that
	 * matches no branch does nothing.
	 */
	private void doPay(PayBean.PayData data,String jsondata){
		if(cmap.get("pay_type").equals("alipay")){
	        String info = data.alipay_content;
	        String sign = data.alipay_sign;
	        AlixPay alixPay=new AlixPay(PayActivity.this,info,sign);
	        alixPay.pay();
		}else if(cmap.get("pay_type").equals("wftpay")){
			RequestMsg msg = new RequestMsg();
			msg.setMoney(Double.parseDouble(String.valueOf(paymentInfo.getAmount())));
			msg.setTokenId(data.wft_token_id);
			msg.setOutTradeNo(orderId);
			msg.setTradeType(MainApplication.PAY_WX_WAP);
			PayPlugin.unifiedH5Pay(PayActivity.this, msg);
		}else if(cmap.get("pay_type").equals("zwxpay")){
			zwx_prepay_id=data.zwx_prepay_id;
			// The suffixed URL is kept, because onResume passes the same URL and prepay id to the
			// order check.
			zwx_prepay_url=data.zwx_prepay_url+"&type=android";
			WebViewManager wb=new WebViewManager(PayActivity.this, true);
	        wb.showWeiXinView(zwx_prepay_url);
	        isZWXPaying=true;
		}else if(cmap.get("pay_type").equals("unionpay")){
			// The unionpay params are taken from the raw reply at data.unionpay_params, not from
			// the bean.
			webDialog=Helper.creatWebViewDialog(PayActivity.this, cmap.get("pay_type"), "银联支付", data.unionpay_url, 
					 Helper.unionPayParams(PayActivity.this, GsonUtils.getNoteGsonString(GsonUtils.getNoteGsonString(jsondata, "data"), "unionpay_params")).toString(), null);
		}else if(cmap.get("pay_type").equals("yeepay")){
			webDialog=Helper.creatWebViewDialog(PayActivity.this, cmap.get("pay_type"), "银行卡支付", data.yeepay_url, null, null);
		}else if(cmap.get("pay_type").equals("xzfpay")){
			webDialog=Helper.creatWebViewDialog(PayActivity.this, cmap.get("pay_type"), "微信支付", data.xzfurl, null, null);
		}else if(cmap.get("pay_type").equals("wxgfpay")){
			webDialog=Helper.creatWebViewDialog(PayActivity.this, cmap.get("pay_type"), "微信支付", data.wxgfurl, null, data.domainurl);
		}
	}
	
	
	/**
	 * A result of 0 shows the failure text and any other value shows the amount paid. Hiding close
	 * leaves back_to_game as the way out.
	 */
	protected void showPayResultView(int result) {
		line_pay_gridview.setVisibility(View.GONE);
		back_to_game.setVisibility(View.VISIBLE);
		line_pay_info.setVisibility(View.GONE);
		result_info_text.setVisibility(View.VISIBLE);
		close_btn.setVisibility(View.INVISIBLE);
		if(result==0) result_info_text.setText("支付失败，请返回游戏重新支付！");
		else result_info_text.setText("本次支付已完成,金额:"+paymentInfo.getAmount()+"元");	
	}

	
	

	@Override
	public void onHttpStart(int requestCode) {
		// Only the loading text differs between the two requests. The dialog is kept so the reply
		// or error handler can cancel it.
		if(requestCode==REQUEST_LIST){
			dialog=Helper.loadingDialog(PayActivity.this, "正在进入支付中心");
		}
		else{
			dialog=Helper.loadingDialog(PayActivity.this, "正在通过支付中心安全支付");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if(requestCode==REQUEST_LIST) getListDataSuccess(data);
		else getPayDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// A failed list request closes the screen with an exit report. A failed order request only
		// shows a toast, and since isPaying is still false the user can pick again.
		dialog.cancel();
		if(requestCode==REQUEST_LIST){
			ToastTool.showToast(PayActivity.this, "进入充值中心失败，检测网络是否已连接！", StatusCode.TOAST_SHOW_TIME);
			BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
			finish();
		}
		else ToastTool.showToast(PayActivity.this, "请求失败:"+msg, StatusCode.TOAST_SHOW_TIME);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(parent.getId()==Helper.getResId(this, "igw_payway_list")){
			HashMap<String, String> tempmap=(HashMap<String, String>) gridView.getItemAtPosition(position);
			// Taps are ignored once an order exists, so cmap cannot change under a payment in
			// progress.
			if(!isPaying){
				cmap=tempmap;
				doPayTask();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Both buttons act the same, going through pHandler with the status held in isPaySuccess.
		if(v.getId()==Helper.getResId(this, "igw_pay_back")){
			if(isPaySuccess) pHandler.sendEmptyMessage(PAY_CP_SUCCESS);
			else pHandler.sendEmptyMessage(PAY_CP_FAIL);
		}
		if(v.getId()==Helper.getResId(this, "igw_pay_top_close")){
			if(isPaySuccess) pHandler.sendEmptyMessage(PAY_CP_SUCCESS);
			else pHandler.sendEmptyMessage(PAY_CP_FAIL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isZWXPaying){
			CheckOderManager manager = new CheckOderManager();
			manager.checkState(PayActivity.this, zwx_prepay_url, zwx_prepay_id, new CheckOderManager.QueryPayListener() {

				@Override
				public void getPayState(String payState) {
					// Only a state equal to "SUCCESS", in any letter case, counts as paid. Every
					// other state is sent as failure.
					if ("SUCCESS".equalsIgnoreCase(payState)) pHandler.sendEmptyMessage(PAY_RESULT_SUCCESS);// 支付成功
					else pHandler.sendEmptyMessage(PAY_RESULT_FAIL);// 支付失败
					// Cleared after the result is sent, so a later resume does not check the order
					// again.
					isZWXPaying=false;
				}
			});
		}
	}
	
	
    @Override
    protected void onDestroy() {
         super.onDestroy();
         // Drops queued messages so a pending PAY_CP_* does not call the listener or finish after
         // destroy.
         pHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key skips the superclass handling, so it does not close the screen. The
			// close and back buttons are the exits.
			return false;
		}
		return super.onKeyDown(keyCode, event);
		
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive without an intent are ignored.
		if(data!=null){
			checkBackData(requestCode, data, resultCode);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void checkBackData(int requestCode, Intent data, int resultCode) {
		   // Only wftpay results are read here. A "resultCode" extra equal to "success" in any
		   // case means paid, and anything else, including empty, means failure.
		   if(cmap.get("pay_type").equals("wftpay")){
           String respCode = data.getExtras().getString("resultCode");                                       
           if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
        	   pHandler.sendEmptyMessage(PAY_RESULT_SUCCESS);
           } else {
        	   pHandler.sendEmptyMessage(PAY_RESULT_FAIL);
           }
		   }
	}
	
}
