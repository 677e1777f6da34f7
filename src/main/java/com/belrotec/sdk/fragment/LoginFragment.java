/*
 * Runs the account login screen. initView fills the name and password fields from the last saved
 * login and loads the saved account history. The login button validates the input, then posts a
 * signed JSON request through HttpTool with this fragment as the callback. On errno "1", savaData
 * commits credentials, token and flags to the shared preferences and updates the history.
 * checkToCer then picks the next screen from the verification settings: CertificateActivity,
 * FloatActivity for phone binding, or the game's listener. The static fields let findAccount
 * refill the inputs from outside once a view exists.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.CertificateActivity;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.GwUser;
import com.belrotec.sdk.bean.UserBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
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

/**
 * 登录界面
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginFragment extends Fragment implements View.OnClickListener,HttpCallBackListener {
	private ImageView top_back;
	private ImageView top_logo;
	private TextView top_name;
	/**
	 * These fields are static so that findAccount can reach them; they stay null until initView
	 * runs, and after that they hold the fields of the most recently created view.
	 */
	private static EditText edit_name;
	private static EditText edit_pwd;
	private Button login_btn;
	private TextView toregist_btn;
	private TextView to_find_txt;
	private ImageButton see_btn;
	private ImageButton more_btn;
	private RelativeLayout top_view;
	private String user_name, user_pwd;
	private PopupWindow popupWindow;

	private static SharedPreferences sharedPreferences;
	private Dialog dialog;
	// 是否点击查看密码
	private boolean see = false;
	// 是否点击多账号弹框
	public static boolean more = true;
	private LinearLayout lin;

	// 存储保存数据
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	// 实名验证类型
	private int cer_type = StatusCode.CER_TYPE_LOGIN_COMMON;
	// 实名验证提示信息
	private String cer_msg = "";
	// 是否实名验证状态
	private int has_cer = 2;

	/**
	 * Requires initView to have run, because otherwise the static fields are null; it reloads the
	 * last saved name and the decrypted saved password.
	 */
	public static void findAccount() {
		edit_name.setText(sharedPreferences.getString("name", ""));
		edit_pwd.setText(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), edit_pwd.getContext(), sharedPreferences));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "igw_view_login"), null,
				false);
		sharedPreferences = getActivity().getSharedPreferences(
				"belrotec_sdk_info", Context.MODE_PRIVATE);

		lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_manual_line"));

		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth;
		
		// The login panel takes 85% of the display width in portrait and 48% in landscape; for
		// example, a width of 1080 px gives 918 or 518.
		if(!Tool.isLandscape(getActivity())){
			// 获取屏幕宽度
			screenWidth = (int) (display.getWidth() * 0.85);
		}else{
			screenWidth = (int) (display.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = screenWidth;
		lin.setLayoutParams(layoutParams);

		initView(v);

		return v;
	}

	private void initView(View v) {
		top_view = (RelativeLayout) v.findViewById(Helper.getResId(
				getActivity(), "igw_top_view_login"));
		top_back = (ImageView) top_view.findViewById(Helper.getResId(
				getActivity(), "igw_top_back"));
		top_logo = (ImageView) top_view.findViewById(Helper.getResId(
				getActivity(), "igw_top_logo"));
		top_name = (TextView) top_view.findViewById(Helper.getResId(
				getActivity(), "igw_top_name"));
		edit_name = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_account"));
		edit_pwd = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_pass"));
		login_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_login"));
		toregist_btn = (TextView) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_regist"));
		to_find_txt = (TextView) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_findpass"));
		see_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_pass_see"));
		more_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(),
				"igw_login_account_more"));

		// 头部显示
		top_back.setVisibility(View.GONE);
		if (BelroTec.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("帐号登录");
		}

		to_find_txt.setClickable(true);
		to_find_txt.setOnClickListener(this);
		toregist_btn.setOnClickListener(this);

		see_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);

		login_btn.setOnClickListener(this);

		// 加载保存的信息列表
		String stringlist = sharedPreferences.getString("userlist", null);
		// Without a saved "userlist" the list stays empty and the more button is hidden; INVISIBLE
		// keeps its space in the layout.
		if (stringlist != null) {
			list = Tool.String2AccountList(stringlist);
		}
		// 判断是否显示更多
		if (list.size() == 0) {
			more_btn.setVisibility(View.INVISIBLE);
		}

		edit_name.setText(sharedPreferences.getString("name", ""));
		// Places the cursor after the prefilled name.
		edit_name.setSelection(sharedPreferences.getString("name", "")
				.length());
		edit_pwd.setText(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), getActivity(), sharedPreferences));
		// 渠道登录默认明文密码
		if (sharedPreferences.getString("name", "").startsWith("yyb_")) {
			// Showing the password also sets see, so the next tap on the eye button hides it.
			see_btn.setImageResource(Helper.getResDraw(getActivity(),
					"igw_pwd_see"));
			edit_pwd
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			see = true;
		}
	}

	@Override
	public void onClick(View v) {
		// 点击登录
		if (v.getId() == Helper.getResId(getActivity(), "igw_login_login")) {
			doLogin();
		}
		// 免费注册
		else if (v.getId() == Helper
				.getResId(getActivity(), "igw_login_regist")) {
			((LoginActivity) getActivity())
					.setCurFragment(1);
		}
		// 查看密码
		else if (v.getId() == Helper
				.getResId(getActivity(), "igw_login_pass_see")) {
			doPwdSee();
		}
		// 多帐号展开
		else if (v.getId() == Helper.getResId(getActivity(),
				"igw_login_account_more")) {
			doAccountMore();
		}
		// 忘记密码
		else if (v.getId() == Helper.getResId(getActivity(),
				"igw_login_findpass")) {
			((LoginActivity) getActivity())
					.setCurFragment(2);
		}
	}

	private void doAccountMore() {
		if (more) {
			more_btn.setImageResource(Helper.getResDraw(getActivity(),
					"igw_more_pressed"));
			more = false;
		} else {
			more_btn.setImageResource(Helper.getResDraw(getActivity(),
					"igw_more_press"));
			more = true;
		}
		// A new popup is built from the current list on every tap and shown under the name field,
		// offset 20 px left and 1 px down.
		popupWindow = Helper.getAccountPopupWindow(getActivity(),
				sharedPreferences, edit_name, edit_pwd, more_btn, list);
		popupWindow.showAsDropDown(edit_name, -20, 1);
	}

	private void doPwdSee() {
		// 查看密码
		if (!see) {
			see_btn.setImageResource(Helper.getResDraw(getActivity(),
					"igw_pwd_see"));
			edit_pwd
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			see = true;
		}
		// 不查看密码
		else {
			see_btn.setImageResource(Helper.getResDraw(getActivity(),
					"igw_pwd_nosee"));
			edit_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			see = false;
		}
	}

	// 登录
	private void doLogin() {
		user_name = edit_name.getText().toString();
		user_pwd = edit_pwd.getText().toString();
		// The checks stop at the first failure, so only one toast is shown, and the request is
		// sent only when both checks pass.
		if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_YYB_NAME)) {
			ToastTool.showToast(getActivity(), "用户名格式错误", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(user_pwd,
				StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！",
					StatusCode.TOAST_SHOW_TIME);
		} else {
			doLoginTask();
		}
	}

	private void doLoginTask() {
		// 请求参数
		try {
			UserParams userParams = new UserParams();
			// Each device field prefers its stored preference; Java still evaluates the fallback
			// call even when the preference exists.
			userParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
			userParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac",  ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			// The password sent to the server goes through AESHelper.encrypt, while the copy kept
			// on the device goes through encryptLocal in savaData.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
			userParams.setSdk_version("1.0.0");
			// The sign is computed over the same serialization of userParams that is sent as the
			// body, and it is appended directly to LOGIN_URL.
			String sign=DesTool.getSign(getActivity(), GsonUtils.GsonString(userParams), sharedPreferences);
			HttpTool.getInstance().postJson(StaticVariable.LOGIN_URL+sign, GsonUtils.GsonString(userParams), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取登陆数据
	 */
	protected void getLoginDataSuccess(String data) {
		// Only errno "1" counts as success; any other status cancels the dialog and shows the
		// server's msg field.
		String status = GsonUtils.getNoteGsonString(data, "errno");
		// 返回数据含token，日志只输出状态
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "登录back>>>>>>>>>>" + status);
		if (status.equals("1")) {
			UserBean bean = GsonUtils.GsonToBean(data,UserBean.class);
			// 得到了数据
			savaData(bean.data);
			// The dialog is created in onHttpStart, so this relies on that callback having run
			// first.
			dialog.cancel();
			checkToCer(bean.data);
		} else {
			// 登录失败的状态提示
			dialog.cancel();
			ToastTool.showToast(getActivity(),GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	public void savaData(UserBean.UserData data) {
		// 将用户名密码保存到历史列表中
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		map.put("userpass", AESHelper.encryptLocal(user_pwd, getActivity(), sharedPreferences));

		// 先删除列表中之前有相同的账号
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map1 = list.get(i);
				if (user_name.equals(map1.get("username"))) {
					list.remove(i);
				}
			}
		}

		// 保存历史账号10个
		if (list.size() > 9) {
			for (int i = list.size() - 1; i >= 9; i--) {
				list.remove(i);
			}
		}
		list.add(0, map);

		// 保存用户名、密码和id信息到本地
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", AESHelper.encryptLocal(user_pwd, getActivity(), sharedPreferences));
		editor.putInt("uid", data.userid);
		editor.putString("phone", data.phone);
		editor.putBoolean("hasCount", true);
		editor.putString("bind_qq", data.qq);
		editor.putString("token", data.token);
		editor.putInt("is_pay_user", data.is_pay_user);
		editor.putInt("login_tstamp", data.tstamp);
		editor.putString("login_sign", data.sign);

		// 与前一个用户登录账号不同，需清除所有标记
		if (sharedPreferences.getInt("uid", 0) != data.userid) {
			editor.putInt("isred_mes", 0);
			editor.putInt("isred_kf", 0);
			editor.putInt("isred_ac", 0);
			editor.putInt("isred", 0);
			editor.putInt("isred_peck", 0);

			// 清空推荐游戏、盒子活动、礼包的更新时间
			editor.putString("recommend_update_time", "0");
			editor.putString("ac_update_time", "0");
			editor.putString("peck_update_time", "0");

			// 清空客服消息时间
			editor.putInt("message_update_time", 0);
			editor.putInt("service_update_time", 0);
		}

		String listString = Tool.AccountList2String(list);
		editor.putString("userlist", listString);

		has_cer = data.identify_status;

		// 当前用户已经实名验证
		if (has_cer == 1) {
			editor.putBoolean("is_cer_user", true);
		} else {
			editor.putBoolean("is_cer_user", false);
		}

		// commit writes synchronously, so the reads in toCer and checkToBind right after this see
		// the new values.
		editor.commit();

		getCerType(data);

		BelroTec.hasLogin = true;
	}

	/**
	 * identify_ask 1 turns verification off; 2 and 3 pick the common or the forced prompt, but
	 * only for unverified users. For a verified user, or for any other identify_ask value,
	 * cer_type keeps its previous value, which starts as CER_TYPE_LOGIN_COMMON. For example,
	 * identify_ask 3 with identify_status 1 still reaches toCer with the common type.
	 */
	private void getCerType(UserBean.UserData data) {
		cer_msg = data.identify_msg;

		switch (data.identify_ask) {
		case 1:
			cer_type = StatusCode.CER_TYPE_LOGIN_NO;
			break;
		case 2:
			if (has_cer != 1) {
				cer_type = StatusCode.CER_TYPE_LOGIN_COMMON;
			}
			break;
		case 3:
			if (has_cer != 1) {
				cer_type = StatusCode.CER_TYPE_LOGIN_FORCE;
			}
			break;
		default:
			break;
		}

	}

	public void checkToCer(UserBean.UserData data) {
		// Only CER_TYPE_LOGIN_NO skips CertificateActivity; every other type goes there first.
		if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {
			checkToBind(data);
		} else {
			toCer(data);
		}
	}

	/**
	 * All three branches start CertificateActivity with the same cer_type, message and user, then
	 * finish this activity; they differ only in cer_from and in the preference writes.
	 */
	private void toCer(UserBean.UserData data) {
		GwUser user = new GwUser();
		user.setSign(data.sign);
		user.setUid(data.userid);
		user.setTstamp(data.tstamp);

		// 注册用户，当前用户登录游戏需要绑定码点(首次注册)
		if (sharedPreferences.getInt("isF", 0) == 1
				&& data.phone.equals("")) {
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			editor1.putInt("isF", 0);
			editor1.putInt("bind_from", 1);
			editor1.commit();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
		// 付费用户未绑定手机
		else if (sharedPreferences.getInt("is_pay_user", 0) == 1
				&& data.phone.equals("")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("bind_from", 1);
			editor.commit();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else {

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
	}

	/**
	 * The game receives uid, timestamp and sign; if no listener is registered, the login activity
	 * stays open and only a toast appears.
	 */
	private void toGame(UserBean.UserData data) {
		// 登录成功
		if (BelroTec.userListener != null) {
			BelroTec.userListener.onLoginSuccess(data.userid,
					data.tstamp, data.sign);
			getActivity().finish();
			InterTool.getInstance(getActivity())
					.getFloatParams(getActivity());
		} else {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！",
					StatusCode.TOAST_SHOW_TIME);
		}
	}

	// 注册用户，当前用户登录游戏需要绑定码点(首次注册)
	private void checkToBind(UserBean.UserData data) {
		// 注册用户，当前用户登录游戏需要绑定码点(首次注册)
		if (sharedPreferences.getInt("isF", 0) == 1
				&& data.phone.equals("")) {
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			editor1.putInt("isF", 0);
			editor1.putInt("bind_from", 1);
			editor1.commit();
			FloatActivity.show(getActivity(),
					2);
			getActivity().finish();
		}
		// 付费用户未绑定手机
		else if (sharedPreferences.getInt("is_pay_user", 0) == 1
				&& data.phone.equals("")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("bind_from", 1);
			editor.commit();
			FloatActivity.show(getActivity(),
					2);
			getActivity().finish();
		} else {
			toGame(data);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// A new loading dialog is created for each request; the success and error callbacks cancel
		// it.
		dialog = Helper.loadingDialog(getActivity(), "正在登录...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getLoginDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		// The error path only closes the dialog and shows the message, and the fragment stays on
		// the login form for another try.
		ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
	}
}
