/*
 * Registration screen shown inside the login activity. It sizes its form to the screen and lets
 * the user type an account and password or fetch a generated pair from the server. It validates
 * the input and posts it, and on success saves the session to shared preferences, then either
 * reports the login to the game or opens the certification activity. Both requests go through
 * HttpTool with this fragment as the callback: onHttpStart creates the loading dialog, each
 * success and error path cancels it, and the request code tells onHttpSuccess which parser to run.
 * user_name and user_pwd are captured on the confirm click and read again in savaData, and
 * savaData must set has_cer before getCerType reads it.
 */
package com.belrotec.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.CertificateActivity;
import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.FastRegisterBean;
import com.belrotec.sdk.bean.GwUser;
import com.belrotec.sdk.bean.UserBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.FastRegisterParams;
import com.belrotec.sdk.params.UserParams;
import com.belrotec.sdk.tools.AESHelper;
import com.belrotec.sdk.tools.ApkInfo;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.InterTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterFragment extends Fragment implements View.OnClickListener, TextWatcher, HttpCallBackListener {
	// UI references.
	private EditText edit_re_name;// 注册账号
	private EditText edit_re_pwd;// 注册密码
	private ImageView top_back;
	private ImageView top_logo;
	private TextView top_name;
	private ImageView name_clear;
	private ImageView pass_clear;
	private RelativeLayout top_view;
	private Button regist_btn, regist_fast_btn, read_btn;
	private TextView to_service_txt;
	private LinearLayout lin;
	private Dialog dialog;// 提示框
	private String user_name, user_pwd, fe_pass, fe_name;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the check button;
	 * doAgree flips it and swaps the button background to match.
	 */
	private boolean has_read = true;
	private SharedPreferences sharedPreferences;
	/**
	 * Saved accounts, newest first. initView loads them from the "userlist" preference and
	 * savaData trims them to ten entries before writing them back.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays at "no certification" unless getCerType sees identify_ask 2 or 3 for an account that
	 * is not yet verified.
	 */
	private int cer_type = StatusCode.CER_TYPE_LOGIN_NO;
	private String cer_msg = "";
	/**
	 * Replaced in savaData by the server's identify_status, where 1 means verified; the initial 2
	 * is only a placeholder until then.
	 */
	private int has_cer = 2;
	/**
	 * Request codes passed to postJson and handed back to the callbacks, so onHttpSuccess can tell
	 * the two responses apart.
	 */
	private static final int REQUEST_FAST_REGISTER=0;
	private static final int REQUEST_REGISTER=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Helper.getLayoutId(getActivity(),"igw_view_regist"), null,false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		lin = (LinearLayout) view.findViewById(Helper.getResId(getActivity(),"igw_register_line"));
		// 不同方向以实际屏幕宽度作为标尺
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width;
		// The form takes 85% of the display width in portrait and 48% in landscape; for example, a
		// 1080 px wide portrait display gives 918 px.
		if (!Tool.isLandscape(getActivity())) {
			width = (int) (display.getWidth() * 0.85);// 窗口的宽度
		} else {
			width = (int) (display.getWidth() * 0.48);// 窗口的宽度
		}
		ViewGroup.LayoutParams params = lin.getLayoutParams();
		params.width = width;
		lin.setLayoutParams(params);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		top_view = (RelativeLayout)view.findViewById(Helper.getResId(getActivity(),"igw_top_view_register"));
        top_back = (ImageView)top_view.findViewById(Helper.getResId(getActivity(),"igw_top_back"));
		top_logo = (ImageView)top_view.findViewById(Helper.getResId(getActivity(),"igw_top_logo"));
		top_name = (TextView)top_view.findViewById(Helper.getResId(getActivity(), "igw_top_name"));
		edit_re_name = (EditText)view.findViewById(Helper.getResId(getActivity(),"igw_regist_account"));
		edit_re_pwd = (EditText)view.findViewById(Helper.getResId(getActivity(),"igw_regist_pass"));
		regist_btn = (Button)view.findViewById(Helper.getResId(getActivity(),"igw_regist_confirm"));
		read_btn = (Button)view.findViewById(Helper.getResId(getActivity(),"igw_regist_agreement_check"));
		regist_fast_btn = (Button)view.findViewById(Helper.getResId(getActivity(),"igw_regist_fast"));
		to_service_txt = (TextView)view.findViewById(Helper.getResId(getActivity(),"igw_regist_agreement_btn"));
		name_clear = (ImageView)view.findViewById(Helper.getResId(getActivity(),"igw_regist_account_clear"));
		pass_clear = (ImageView)view.findViewById(Helper.getResId(getActivity(),"igw_regist_pass_clear"));
		if(BelroTec.isHideLogo){
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("注册帐号");
		}
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setClickable(true);
		to_service_txt.setOnClickListener(this);
		regist_fast_btn.setOnClickListener(this);
		top_back.setOnClickListener(this);
		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		// If the preference is absent, list stays the empty ArrayList from the field initializer.
		String stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist != null) {
			list = Tool.String2AccountList(stringlist);
		}
	}

	@Override
	public void onClick(View view) {
		// View ids are looked up by resource name at runtime through Helper, so each branch
		// compares the clicked id against a fresh lookup rather than a constant.
		if (view.getId() == Helper.getResId(getActivity(),"igw_regist_agreement_check")) {
			doAgree(view);
		}else if (view.getId() == Helper.getResId(getActivity(),"igw_regist_account_clear")) {
			edit_re_name.setText("");
		}else if (view.getId() == Helper.getResId(getActivity(),"igw_regist_pass_clear")) {
			edit_re_pwd.setText("");
		} else if (view.getId() == Helper.getResId(getActivity(),"igw_regist_confirm")) {
			// Captured into fields because regist validates them, doRegisterTask sends them, and
			// savaData stores them after the response arrives.
			user_name = edit_re_name.getText().toString();
			user_pwd = edit_re_pwd.getText().toString();
			regist();
		}else if (view.getId() == Helper.getResId(getActivity(),"igw_regist_agreement_btn")) {
			Helper.createServiceDialog(getActivity(), sharedPreferences);
		}else if (view.getId() == Helper.getResId(getActivity(),"igw_regist_fast")) {
			doFastRegisterTask();
		}else if (view.getId() == Helper.getResId(getActivity(),"igw_top_back")) {
			// 登录界面
			edit_re_name.setText("");
			// Both fields are cleared before switching back, so the form is empty if the user
			// returns; the cast requires the host activity to be a LoginActivity.
			edit_re_pwd.setText("");
			((LoginActivity) getActivity()).setCurFragment(0);
		}
	}
	/** 请求一键注册服务器数据 */
	private void doFastRegisterTask() {
		FastRegisterParams frParams = new FastRegisterParams();
		// The stored channel id wins, and the configured channelAdId is used only when nothing is
		// stored.
		frParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
		String json_key = GsonUtils.GsonString(frParams);
		// The sign is computed over the exact JSON string that is posted and appended to the URL,
		// so the body must not change after signing.
		String sign = DesTool.getSign(getActivity(), json_key, sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FAST_REGISTER,StaticVariable.FASTRE_URL + sign, json_key, this);
	}
	
	/** 请求一键注册服务器返回数据处理 */
	protected void getFastRegisterDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "一键注册back>>>>>>>>>>" + data);
		// errno "1" marks success. The generated name and password are only filled into the
		// fields, so the user still has to press confirm to register them.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			try {
				FastRegisterBean bean = GsonUtils.GsonToBean(data,FastRegisterBean.class);
				fe_name = bean.data.username;
				// The password arrives encrypted. A decryption or parsing exception lands in the
				// catch, which still cancels the dialog and shows an error toast.
				fe_pass = AESHelper.decrypt(bean.data.password, getActivity(),sharedPreferences);
				dialog.cancel();
				edit_re_name.setText(fe_name);
				edit_re_pwd.setText(fe_pass);
			} catch (Exception e) {
				dialog.cancel();
				ToastTool.showToast(getActivity(), "服务器数据错误2！",StatusCode.TOAST_SHOW_TIME);
			}
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}
	private void doAgree(View view) {
		if(has_read==false){
			has_read = true;
			view.setBackgroundResource(Helper.getResDraw(getActivity(),"igw_re_checked"));
		}else{
			has_read = false;
			view.setBackgroundResource(Helper.getResDraw(getActivity(),"igw_re_check"));
		}
	}
	/** 校验输入后注册 */
	protected void regist(){
		// Checks run in order (name, then password, then agreement), and only the first failure is
		// shown. A request is sent only when all three pass.
		if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_NAME)) {
			ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！",StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(user_pwd, StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！",StatusCode.TOAST_SHOW_TIME);
		}else if(!has_read){
			ToastTool.showToast(getActivity(), "是否同意游戏协议？",StatusCode.TOAST_SHOW_TIME);
		}else{
			doRegisterTask();
		}
	}
	/** 请求注册服务器数据 */
	private void doRegisterTask() {
		// Any exception while building, encrypting or signing is only printed. No request is made,
		// so no dialog appears and the form stays as it is.
		try {
			String json_key=null;
			UserParams userParams = new UserParams();
			userParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
			// Java evaluates each default argument eagerly, so ApkInfo is queried even when a
			// value is already stored.
			userParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			// The password is sent encrypted with AESHelper.encrypt, while savaData stores it with
			// encryptLocal.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
			userParams.setSdk_version("1.0.0");
			json_key = GsonUtils.GsonString(userParams);
			String sign = DesTool.getSign(getActivity(), json_key, sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_REGISTER,StaticVariable.REGISTER_URL + sign, json_key, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/** 请求注册服务器返回数据处理 */
	protected void getRegisterDataSuccess(String data) {
		// savaData runs before CheckToCer because it sets has_cer and cer_type, which CheckToCer
		// reads.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			UserBean bean = GsonUtils.GsonToBean(data, UserBean.class);
			savaData(bean.data);
			dialog.cancel();
			CheckToCer(bean.data);
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}
	public void savaData(UserBean.UserData userData) {
		HashMap<String, String> user = new HashMap<String, String>();// 构造HashMap
		user.put("username", user_name);
		user.put("userpass", AESHelper.encryptLocal(user_pwd, getActivity(), sharedPreferences));
		// The new account goes to the front and an older entry with the same name is not removed.
		// With 11 entries, the loop then drops index 10, keeping the ten newest.
		list.add(0, user);
		if (list.size() > 10) {
			// Removing from the end backwards keeps the indices still to be visited unchanged.
			for (int i = list.size() - 1; i >= 10; i--) {
				list.remove(i);
			}
		}
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putString("name",user_name);
		edit.putString("password",AESHelper.encryptLocal(user_pwd, getActivity(), sharedPreferences));
		edit.putInt("uid", userData.userid);
		edit.putString("phone", userData.phone);
		edit.putBoolean("hasCount", true);// 是否有帐号
		edit.putBoolean("remember", true);
		edit.putString("token", userData.token);
		edit.putInt("isF", 1);
		edit.putString("bind_qq", userData.qq);
		edit.putInt("is_pay_user", userData.is_pay_user);
		edit.putInt("login_tstamp", userData.tstamp);
		edit.putString("login_sign", userData.sign);
		// The isred_* counters and the *_update_time values are reset to zero, so the newly
		// registered account starts from that state.
		edit.putInt("isred_mes", 0);
		edit.putInt("isred_kf", 0);
		edit.putInt("isred_ac", 0);
		edit.putInt("isred", 0);
		edit.putInt("isred_peck", 0);
		edit.putString("recommend_update_time", "0");
		edit.putString("ac_update_time", "0");
		edit.putString("peck_update_time", "0");
		edit.putInt("message_update_time", 0);
		edit.putInt("service_update_time", 0);
		String userList = Tool.AccountList2String(list);
		edit.putString("userlist", userList);
		// Assigned here because getCerType, called below, compares it against 1.
		has_cer = userData.identify_status;// 实名状态 1 已认证
		if(has_cer==1){
			edit.putBoolean("is_cer_user", true);
		}else{
			edit.putBoolean("is_cer_user", false);
		}			
		// commit writes synchronously, so the preferences are on disk before the activity is
		// finished.
		edit.commit();
		getCerType(userData);
		BelroTec.hasLogin = true;
		Tool.GetandSaveCurrentImage(getActivity());
	}

	private void getCerType(UserBean.UserData userData){
		cer_msg = userData.identify_msg;
		// identify_ask 1 forces no certification, 2 asks for common and 3 for forced
		// certification, but only when has_cer is not 1. For example, ask 3 with status 0 gives
		// the forced type, while ask 3 with status 1 keeps the current type; any other value also
		// keeps it.
		switch (userData.identify_ask) {
		case 1:
			cer_type = StatusCode.CER_TYPE_LOGIN_NO;
			break;
		case 2:
			if(has_cer!=1){
				cer_type = StatusCode.CER_TYPE_LOGIN_COMMON;
			}
			break;
		case 3:
			if(has_cer!=1){
				cer_type = StatusCode.CER_TYPE_LOGIN_FORCE;
			}
			break;

		default:
			break;
		}
	}
	public void CheckToCer(UserBean.UserData userData) {
		// Any type other than "no certification" sends the user to CertificateActivity instead of
		// back to the game.
		if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {
			toGame(userData);
		} else {
			toCer(userData);
		}
	}
	private void toCer(UserBean.UserData userData){
		// Only sign, uid and tstamp are passed on as a serializable GwUser. Finishing this
		// activity afterwards keeps the back button from returning to the form.
		GwUser user = new GwUser();
		user.setSign(userData.sign);
		user.setUid(userData.userid);
		user.setTstamp(userData.tstamp);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("cer_type", cer_type);
		bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_COMMON);
		bundle.putString("cer_msg", cer_msg);
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CertificateActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	public void toGame(UserBean.UserData userData) {
		// 返回给游戏
		if (BelroTec.userListener != null) {
			// The static listener receives the uid, timestamp and sign. If no listener is set, a
			// toast is shown and the activity stays open.
			BelroTec.userListener.onLoginSuccess(userData.userid, userData.tstamp, userData.sign);
			getActivity().finish();
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		} else {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！",StatusCode.TOAST_SHOW_TIME);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields share this watcher, so every change in either field rechecks both and sets
		// each clear icon from its own field's length.
		if(edit_re_name.getText().length()>0){
			name_clear.setVisibility(View.VISIBLE);
		}
		if(edit_re_name.getText().length()==0){
			name_clear.setVisibility(View.INVISIBLE);
		}
		if(edit_re_pwd.getText().length()>0){
			pass_clear.setVisibility(View.VISIBLE);
		}
		if(edit_re_pwd.getText().length()==0){
			pass_clear.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	public void onHttpStart(int requestCode) {
		// The dialog is assigned here, and the success and error handlers cancel it, so they
		// depend on this call having run first.
		dialog = Helper.loadingDialog(getActivity(), "正在获取数据...");
	}
	@Override
	public void onHttpSuccess(int requestCode, String data) {
		// Any code other than REQUEST_FAST_REGISTER is treated as the registration response.
		if(requestCode==REQUEST_FAST_REGISTER)
			getFastRegisterDataSuccess(data);
		else
			getRegisterDataSuccess(data);
	}
	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		ToastTool.showToast(getActivity(),"请求失败:"+msg,StatusCode.TOAST_SHOW_TIME);
	}
}
