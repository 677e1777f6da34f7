/*
 * Lets the user remove the phone number bound to their account: they request an SMS code, type it
 * in and submit an unbind request. Both requests go through HttpTool with this fragment as the
 * listener, and the request code routes onHttpStart and onHttpSuccess to the matching handler. The
 * shared dialog field is created in onHttpStart and cancelled on the response paths, so a
 * request's start callback has to come before its result. A Timer decrements count once a second
 * on its own thread and posts to handler, which drives the resend button. Leaving cancels the
 * timer and resets count to 60.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.SetPhoneParams;
import com.belrotec.sdk.params.SmsParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class UnbindFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {
	//view
	private Button submit,getCode;
	private EditText edit_code;
	private ImageView back,logo;
	private TextView title_name,num_txt;
	private Dialog dialog;
	public SharedPreferences sharedPreferences;
	//timer
	private Timer timer;
	private TimerTask task;
	/**
	 * The seconds left before another code can be requested. The TimerTask lowers it on the timer
	 * thread, and handler reads it and resets it.
	 */
	private int count = 60;
	/**
	 * These request codes are passed to postJson and come back in each callback. The callbacks
	 * treat any code other than REQUEST_UNBIND as a code request.
	 */
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_UNBIND = 1;
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so ticks posted
	 * from the timer thread update the button there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick shows the count that is already lowered. The first run at 0 ms takes 60 to
			// 59 and shows "可重取(59)". The sixtieth run reaches 0, shows "可重取(0)", then stops both
			// timer objects and restores the button.
			case 1:
				getCode.setEnabled(false);
				String mes = "可重取("+String.valueOf(count)+")";
				getCode.setText(mes);
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					getCode.setEnabled(true);
					getCode.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so handler does not touch views after destroy. Cancelling the
		// timer and task stops further ticks.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),"igw_fragment_unbind_phone"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "igw_layout_title_unbind"));
		back = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_back_btn"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_name"));
		logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_top_logo"));
		submit = (Button) v.findViewById(Helper.getResId(getActivity(), "igw_unbindphone_submit"));
		edit_code = (EditText) v.findViewById(Helper.getResId(getActivity(), "igw_unbindphone_code"));
		num_txt = (TextView) v.findViewById(Helper.getResId(getActivity(), "igw_unbindphone_num"));
		getCode = (Button) v.findViewById(Helper.getResId(getActivity(), "igw_unbindphone_getcode"));
		if(BelroTec.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		title_name.setText("解绑手机");
		// Reads the bound number from preferences, "" when the key is absent, and passes it with 4
		// to Tool.replaceString before display.
		num_txt.setText("已绑定手机："+Tool.replaceString(sharedPreferences.getString("phone", ""),4));
		return v;
	}
	
	protected void onSubmitClick() {
		// The code is checked locally by LoginCheckVild.isCheckNO. On failure only a toast is
		// shown and no request is sent.
		if(!LoginCheckVild.isCheckNO(edit_code.getText().toString())){
			ToastTool.showToast(getActivity(), "验证码格式错误!", StatusCode.TOAST_SHOW_TIME);
		}else{
			//收起键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);
			doUnbindTask();
		}
	}

	private void doUnbindTask() {
		SetPhoneParams params = new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setType(2);//解绑为2
		params.setPhone(sharedPreferences.getString("phone", ""));
		params.setSms_code(edit_code.getText().toString());
		// The sign is computed over the same JSON that is posted as the body and is appended to
		// the URL.
		String sign = DesTool.getSign(getActivity(),GsonUtils.GsonString(params),sharedPreferences);
		String url = StaticVariable.BANG_PHONE + sign;
		HttpTool.getInstance().postJson(REQUEST_UNBIND, url, GsonUtils.GsonString(params), this);
	}

	protected void getUnbindDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON,"解绑手机back>>>>>>>>>>"+data);
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		// errno 1 means success, and loadSuccess cancels the dialog itself. Errno 2 goes to
		// Helper.showTokenErro, and any other value shows the server's msg.
		if(bean.errno == 1){
			loadSuccess();
		}else if(bean.errno == 2){
			dialog.cancel();
			Helper.showTokenErro(getActivity());
		}else{
			dialog.cancel();
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	protected void onBackClick() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		// Reopens FloatActivity with page 0 before finishing the current activity.
		FloatActivity.show(getActivity(),0);
		getActivity().finish();
	}
	
	/**
	 * Writes "" to "phone" in the same preferences file that UserCenterFragment reads, so its list
	 * offers binding again after this.
	 */
	public void loadSuccess(){
		//清空手机号信息
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("phone", "");
		// commit() writes synchronously, so the cleared number is stored before the activity is
		// finished.
		editor.commit();
		dialog.cancel();
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		ToastTool.showToast(getActivity(), "手机解绑成功!", StatusCode.TOAST_SHOW_TIME);
		FloatActivity.show(getActivity(),0);
		getActivity().finish();
	}
	
	/**
	 * Builds a new TimerTask on each call, because a cancelled TimerTask cannot be scheduled
	 * again.
	 */
	private void startTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				count--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Each id is resolved by name at click time. The checks are separate ifs, but a view has
		// one id, so one branch runs.
		if (v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn")) {
			onBackClick();
		}
		if (v.getId() == Helper.getResId(getActivity(), "igw_unbindphone_getcode")) {
			getCodeTask();
		}
		if (v.getId() == Helper.getResId(getActivity(), "igw_unbindphone_submit")) {
			onSubmitClick();
		}
	}
	

	private void getCodeTask() {
		SmsParams params = new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		// This request carries only the token and type 3. No phone number is sent.
		params.setType(3);
		String sign = DesTool.getSign(getActivity(),GsonUtils.GsonString(params),sharedPreferences);
		String url = StaticVariable.GET_CHECKCODE + sign;
		HttpTool.getInstance().postJson(REQUEST_GETCODE, url, GsonUtils.GsonString(params), this);
	}
	
	protected void getCodeDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON,"验证码back>>>>>>>>>>"+data);
		// The dialog is cancelled before the branches, so it closes whatever the errno is.
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if(bean.errno == 1){
			// A new Timer is made each time because a cancelled Timer cannot be reused. The
			// countdown starts only after the server reports success, with the first tick at 0 ms
			// and then every 1000 ms.
			timer = new Timer();
			startTask();
			timer.schedule(task, 0, 1000);
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", StatusCode.TOAST_SHOW_TIME);
		}else if(bean.errno == 2){
			Helper.showTokenErro(getActivity());
		}else{
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		if(requestCode == REQUEST_UNBIND ){
			// The dialog is kept in the field so the success and error handlers can cancel it.
			// Only the message text depends on the request code.
			dialog = Helper.loadingDialog(getActivity(), "正在验证...");
		}else{
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if(requestCode == REQUEST_UNBIND ){
			getUnbindDataSuccess(data);
		}else{
			getCodeDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Cancels whichever dialog the failed request opened in onHttpStart.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败：" + msg, StatusCode.TOAST_SHOW_TIME);
	}
}
